/*
 * Serves three database RPC functions: a connection probe, a directory probe and a list of ODBC
 * drivers. Each request goes to the anynode system session of the selected backend and is answered
 * once that asynchronous call ends. The outer class only owns an Imp, which registers the
 * functions with its request queue and runs a Task whenever the queue can be polled. Under the Imp
 * monitor, the task drains the queue, checks the caller's user-interface privilege, starts the
 * backend call and parks a pending operation in a shared list; the futures' end signalables wake
 * the same task to process that list again. Releasing the outer object halts the task and releases
 * Imp, and each operation released unanswered completes its request with service unavailable.
 */
package de.galberex.anfe.db_directory;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbException;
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
import de.galberex.xzwo.db.probe.DbProbeOptions;
import de.galberex.xzwo.db.probe.DbProbeResult;
import de.galberex.xzwo.misc.odbc_info.MiscOdbcInfoResult;
import de.galberex.xzwo.usrdb.probe.UsrdbProbeResult;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.HashMap;

public final class DbDirectoryRpcService extends BaseReferenceCountedObject
{
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, DbDirectoryRpcService.class);

	/**
	 * Maps every function this service answers to a duration setting; all three entries use
	 * PbDefaultable.getDefault(), so none carries its own value.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

	/**
	 * The same three instances are used for registration and removal in Imp and for dispatch in
	 * TaskFunc.run, so adding a function needs an entry in RPC_FUNCTIONS, an addFunction, a
	 * removeFunction and a branch in run.
	 */
	private static final RpcFunction CONNECTION_PROBE = RpcFunction.newInstance("DB_DIRECTORY_CONNECTION_PROBE");
	private static final RpcFunction PROBE = RpcFunction.newInstance("DB_DIRECTORY_PROBE");
	private static final RpcFunction GET_ODBC_INFO = RpcFunction.newInstance("DB_DIRECTORY_GET_ODBC_INFO");

	static
	{
		HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
		rpcFunctionsBuilder.put(CONNECTION_PROBE, PbDefaultable.<PbDuration>getDefault());
		rpcFunctionsBuilder.put(PROBE, PbDefaultable.<PbDuration>getDefault());
		rpcFunctionsBuilder.put(GET_ODBC_INFO, PbDefaultable.<PbDuration>getDefault());
		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}

	/**
	 * Without a factory the trace stream stays unanchored until completeAnchor is called; the
	 * overload taking a factory anchors it during construction.
	 */
	public static DbDirectoryRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService)
	{
		return newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, PbOptional.<TraceAnchorFactory>empty());
	}

	public static DbDirectoryRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory)
	{
		return newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, PbOptional.of(anchorFactory));
	}

	/**
	 * Every overload ends here, and Imp.newInstance both constructs and starts Imp, so the
	 * functions are registered and the queue can wake the task before this returns.
	 */
	public static DbDirectoryRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory)
	{
		return new DbDirectoryRpcService(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory);
	}

	/**
	 * Holds the only reference this object takes to Imp; onRelease drops it.
	 */
	private final Imp imp;

	private DbDirectoryRpcService(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory)
	{
		super(SORT);

		imp = Imp.newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory);
	}

	/**
	 * Anchors Imp's trace stream after construction, for instances created without a factory; the
	 * check under the monitor rejects the call once this object is released.
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory)
	{
		synchronized(isMonitor)
		{
			checkReleased();

			imp.completeAnchor(anchorFactory);
		}
	}

	/**
	 * Halts Imp's task before dropping the reference to Imp; unregistering the functions and
	 * releasing collaborators happen in Imp's own onRelease.
	 */
	@Override
	protected void onRelease()
	{
		imp.halt();

		References.cleanup(imp);
	}

	/**
	 * Owns the retained collaborators, the request queue and the pending-operation list; the task,
	 * completeAnchor, halt and onRelease all touch them only while holding isMonitor.
	 */
	static final class Imp extends BaseReferenceCountedObject
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * The order matters: the constructor registers the functions against the queue, then start
		 * links the queue to the task so queued requests wake it.
		 */
		public static Imp newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory)
		{
			Imp instance = new Imp(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory);
			instance.start();
			return instance;
		}

		/**
		 * Shared trace stream: the probe operations retain it, and GetOdbcInfoOperation reads it
		 * through its Imp reference.
		 */
		private final TraceStream isTrs = Trace.newStream(DbDirectoryRpcService.class);
		/**
		 * Runs TaskFunc; it is woken by the queue's can-poll alertable and by the signalables
		 * handed to futures and to the session establisher.
		 */
		private final Task isTask = Task.newInstance(new TaskFunc());

		/**
		 * These four are retained in the constructor and released in onRelease.
		 */
		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;
		private final BackendSelectionService fixBackendSelectionService;

		/**
		 * Receives requests for all three functions from the registrar.
		 */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		/**
		 * Holds operations whose backend result may still be open; the task processes the whole
		 * list at the end of every run.
		 */
		private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

		private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory)
		{
			super(SORT);

			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backendsService, "backendsService");
			PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			// Anchoring is optional here because completeAnchor can do it later.
			if(anchorFactory.isPresent())
				anchorFactory.get().createAndComplete(isTrs);

			// The retained registrar is the one onRelease later calls removeFunction on, so
			// registration and removal address the same object.
			fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			fixRpcFunctionRegistrar.addFunction(CONNECTION_PROBE, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(PROBE, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(GET_ODBC_INFO, intRequestQueue);

			fixUserManagement = References.retain(userManagement);
			fixBackendsService = References.retain(backendsService);
			fixBackendSelectionService = References.retain(backendSelectionService);
		}

		public void completeAnchor(TraceAnchorFactory anchorFactory)
		{
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			synchronized(isMonitor)
			{
				checkReleased();

				anchorFactory.createAndComplete(isTrs);
			}
		}

		/**
		 * Called by the outer onRelease before Imp's reference is dropped, so the task is stopped
		 * while Imp is still unreleased.
		 */
		public void halt()
		{
			synchronized(isMonitor)
			{
				checkReleased();

				isTask.halt();

				isTrs.append(getClass(), "halt", "Task halt.");
			}
		}

		/**
		 * Removes the functions before cleaning up the queue, so the registrar no longer routes
		 * requests to a released queue; the task's alertable is detached from the queue for the
		 * same reason.
		 */
		@Override
		protected void onRelease()
		{
			synchronized(isMonitor)
			{
				isTrs.append(getClass(), "onRelease", "Release");

				fixRpcFunctionRegistrar.removeFunction(CONNECTION_PROBE);
				fixRpcFunctionRegistrar.removeFunction(PROBE);
				fixRpcFunctionRegistrar.removeFunction(GET_ODBC_INFO);

				intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

				References.cleanup(fixRpcFunctionRegistrar);
				References.cleanup(fixUserManagement);
				References.cleanup(fixBackendsService);
				References.cleanup(fixBackendSelectionService);
				References.cleanup(intRequestQueue);
				References.cleanup(intPendingOperations);
				References.cleanup(isTrs);
			}
		}

		/**
		 * setClosure ties the task to this Imp; the can-poll alertable then starts a run as soon
		 * as a request is queued.
		 */
		private void start()
		{
			isTask.setClosure(this);
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
		}

		/**
		 * One run answers every queued request it can poll and then gives every pending operation
		 * a turn.
		 */
		private final class TaskFunc implements Task.TaskFunction
		{
			@Override
			public void run(Task task)
			{
				synchronized(isMonitor)
				{
					checkReleased();

					// Loops until poll returns empty; the finally releases the polled optional on
					// every path, including continue, break and a handler that throws.
					for(;;)
					{
						PbOptional<RpcRequest> request = intRequestQueue.poll();
						try
						{
							if(!request.isPresent())
								break;

							// Anchors the request's trace under isTrs before any handler writes to
							// it.
							request.get().completeAnchor(isTrs.childAnchorFactory());

							if(request.get().getFunction().equals(CONNECTION_PROBE))
							{
								processDbConnectionProbe(request.get());
								continue;
							}
							if(request.get().getFunction().equals(PROBE))
							{
								processDbProbe(request.get());
								continue;
							}
							else if (request.get().getFunction().equals(GET_ODBC_INFO))
							{
								processGetOdbcInfoRequest(request.get());
								continue;
							}

							// Reached only for a function other than the three registered ones;
							// the caller gets an internal server error.
							isTrs.setNotable();
							isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
							request.get().completeWithInternalServerError();
						}
						finally
						{
							References.cleanup(request);
						}
					}

					// Re-registers the task's alertable after each drain, as start did for the
					// first run.
					intRequestQueue.addCanPollAlertable(isTask.asAlertable());

					// Processing after the drain means an operation added in this run is tried at
					// once, and one whose future ended since the last run is answered now.
					intPendingOperations.processAll();
				}
			}

			/**
			 * Steps: permission check, session refresh, options from the payload, selected
			 * backend, anynode session, db().probe, then a pending operation. Each early exit
			 * completes the request; with no backend selected this one answers with a conflict.
			 */
			private void processDbConnectionProbe(RpcRequest request)
			{
				PbArguments.checkNotNull(request, "request");

				PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try
				{
					// Only AccessPrivilege.ACCESS on the user interface passes; getPermissions
					// receives the optional, so a lookup that found no user is also handled there,
					// and the finally releases it on both outcomes.
					Permissions permissions = User.getPermissions(user);
					if(permissions.getUserInterface() != AccessPrivilege.ACCESS)
					{
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "processDbProbe", "User has no permission to Probe Database. User: %s", User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to Probe Database."));
						return;
					}
				}
				finally
				{
					References.cleanup(user);
				}

				// The caller's session is refreshed only after the permission check passed.
				request.sessionOrCreateSession().refresh();

				final DbProbeOptions options = DbProbeOptions.restore(request.getPayload());

				// Looks up the backend by the selection service's current value; an empty result
				// stops the request here.
				PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
				try
				{
					if(!backend.isPresent())
					{
						isTrs.setNotable();
						isTrs.append(getClass(), "processDbProbe", "No backend selected.");
						request.completeWithConflict();
						return;
					}

					isTrs.append(getClass(), "processDbProbe", "Probing Database...");

					// Without a session to anynode the probe cannot start, and the request is
					// answered at once with a reason error.
					PbOptional<XzwoSystemSession> session = backend.get().anynodeSessionEstablisher().getSession();
					try
					{
						if(!session.isPresent())
						{
							String failedString = "Probing Database failed: There is no connection to anynode.";

							isTrs.setNotable();
							isTrs.append(getClass(), "processDbProbe", failedString);
							request.completeWithError(AnynodefeReasonRpcException.newInstance(failedString));
							return;
						}

						// Starts the probe and returns immediately with a future; the request is
						// answered later by the pending operation.
						PbFutureResult<DbProbeResult, PbException> result = session.get().db().probe(options);

						// The local reference is dropped right after add, so from here the list
						// governs the operation's lifetime.
						DbConnectionProbeOperation pendingOperation = new DbConnectionProbeOperation(isTrs, isTask.asSignalable(), request, result);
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
						// Backend and session are released once the probe has been started; the
						// future keeps running.
						References.cleanup(session);
					}
				}
				finally
				{
					References.cleanup(backend);
				}
			}

			/**
			 * Same sequence as processDbConnectionProbe, but the payload is restored as
			 * DbDirectoryProbeOptions and sent through usrdb().probe after toXzwo.
			 */
			private void processDbProbe(RpcRequest request)
			{
				PbArguments.checkNotNull(request, "request");

				PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try
				{
					Permissions permissions = User.getPermissions(user);
					if(permissions.getUserInterface() != AccessPrivilege.ACCESS)
					{
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "processDbProbe", "User has no permission to Probe Database. User: %s", User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to Probe Database."));
						return;
					}
				}
				finally
				{
					References.cleanup(user);
				}

				request.sessionOrCreateSession().refresh();

				final DbDirectoryProbeOptions options = DbDirectoryProbeOptions.restore(request.getPayload());

				PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
				try
				{
					// Unlike the connection probe, a missing backend is answered with a reason
					// error rather than a conflict.
					if(!backend.isPresent())
					{
						isTrs.setNotable();
						isTrs.append(getClass(), "processDbProbe", "No backend selected.");
						request.completeWithError(AnynodefeReasonRpcException.newInstance("No backend selected."));
						return;
					}

					isTrs.append(getClass(), "processDbProbe", "Probing Database...");

					PbOptional<XzwoSystemSession> session = backend.get().anynodeSessionEstablisher().getSession();
					try
					{
						if(!session.isPresent())
						{
							String failedString = "Probing Database failed: There is no connection to anynode.";

							isTrs.setNotable();
							isTrs.append(getClass(), "processDbProbe", failedString);
							request.completeWithError(AnynodefeReasonRpcException.newInstance(failedString));
							return;
						}

						PbFutureResult<UsrdbProbeResult, PbException> result = session.get().usrdb().probe(options.toXzwo());

						DbProbeOperation pendingOperation = new DbProbeOperation(isTrs, isTask.asSignalable(), request, result);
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
						References.cleanup(session);
					}
				}
				finally
				{
					References.cleanup(backend);
				}
			}
		}

		/**
		 * Unlike the probes, the session is refreshed before the permission check, tracing goes to
		 * the request's own stream, and no backend or session is checked here: the operation waits
		 * for the session itself.
		 */
		private void processGetOdbcInfoRequest(RpcRequest request)
		{
			PbArguments.checkNotNull(request, "request");

			request.sessionOrCreateSession().refresh();

			PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			try
			{
				Permissions permissions = User.getPermissions(user);
				if(permissions.getUserInterface() != AccessPrivilege.ACCESS)
				{
					request.traceStream().setNotable();
					request.traceStream().appendFmt(getClass(), "handle", "User has no permission to read ODBC drivers. User: %s", User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get ODBC drivers."));
					return;
				}
			}
			finally
			{
				References.cleanup(user);
			}

			// The backend entry is captured now; the operation retains it so the session can be
			// looked up again on later runs.
			BackendEntry<?> backendEntry = fixBackendSelectionService.getBackendEntry();
			try
			{
				GetOdbcInfoOperation operation = new GetOdbcInfoOperation(this, request, backendEntry);
				try
				{
					intPendingOperations.add(operation);
				}
				finally
				{
					References.cleanup(operation);
				}
			}
			finally
			{
				References.cleanup(backendEntry);
			}
		}

		/**
		 * Ties one connection-probe future to its request and answers the request when the future
		 * ends.
		 */
		private static final class DbConnectionProbeOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
		{
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, DbConnectionProbeOperation.class);

			private final TraceStream isTrs;
			private final Signalable isTaskSignalable;

			private final RpcRequest fixRequest;
			private final PbFutureResult<DbProbeResult, PbException> fixResult;

			public DbConnectionProbeOperation(TraceStream trs, Signalable taskSignalable, RpcRequest request, PbFutureResult<DbProbeResult, PbException> result)
			{
				super(SORT);

				PbArguments.checkNotNull(trs, "trs");
				PbArguments.checkNotNull(taskSignalable, "taskSignalable");
				PbArguments.checkNotNull(request, "request");
				PbArguments.checkNotNull(result, "result");

				// Trace stream and request are retained and released in onRelease; the signalable
				// and the future are stored without a retain.
				isTrs = References.retain(trs);
				isTaskSignalable = taskSignalable;

				fixRequest = References.retain(request);
				fixResult = result;
				// The future's end signals the task, whose run then processes the pending list and
				// reaches this operation.
				fixResult.addEndSignalable(taskSignalable);
			}

			/**
			 * Returns false while the future is open; once it has ended, completes the request
			 * with the stored result or a generic reason error and returns true.
			 */
			@Override
			public boolean process()
			{
				if(!fixResult.isEnd())
					return false;

				DbProbeResult result;
				try
				{
					result = fixResult.get();
				}
				catch(PbException e)
				{
					String failedString = "Probing Database failed.";

					isTrs.setNotable();
					// The exception goes only to the trace; the caller receives the fixed message.
					isTrs.appendBuffer(getClass(), "process", failedString, e, false);
					fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(failedString));
					return true;
				}

				isTrs.append(getClass(), "processDbProbe", "Probing Database successful.");
				fixRequest.complete(result.store());
				return true;
			}

			/**
			 * Detaches the task's signalable from the future, and answers a request that was never
			 * completed with service unavailable.
			 */
			@Override
			protected void onRelease()
			{
				fixResult.removeEndSignalable(isTaskSignalable);

				if(!fixRequest.isCompleted())
					fixRequest.completeWithServiceUnavailable();

				References.cleanup(fixRequest);
				References.cleanup(isTrs);
			}
		}
		/**
		 * Same shape as DbConnectionProbeOperation for the usrdb probe; the result is stored with
		 * PbStoreOptions.SERIALIZATION_INSTANCE.
		 */
		private static final class DbProbeOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
		{
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, DbProbeOperation.class);

			private final TraceStream isTrs;
			private final Signalable isTaskSignalable;

			private final RpcRequest fixRequest;
			private final PbFutureResult<UsrdbProbeResult, PbException> fixResult;

			public DbProbeOperation(TraceStream trs, Signalable taskSignalable, RpcRequest request, PbFutureResult<UsrdbProbeResult, PbException> result)
			{
				super(SORT);

				PbArguments.checkNotNull(trs, "trs");
				PbArguments.checkNotNull(taskSignalable, "taskSignalable");
				PbArguments.checkNotNull(request, "request");
				PbArguments.checkNotNull(result, "result");

				isTrs = References.retain(trs);
				isTaskSignalable = taskSignalable;

				fixRequest = References.retain(request);
				fixResult = result;
				fixResult.addEndSignalable(taskSignalable);
			}

			@Override
			public boolean process()
			{
				if(!fixResult.isEnd())
					return false;

				UsrdbProbeResult result;
				try
				{
					result = fixResult.get();
				}
				catch(PbException e)
				{
					String failedString = "Probing Database failed.";

					isTrs.setNotable();
					isTrs.appendBuffer(getClass(), "process", failedString, e, false);
					fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(failedString));
					return true;
				}

				isTrs.append(getClass(), "processDbProbe", "Probing Database successful.");
				fixRequest.complete(result.store(PbStoreOptions.SERIALIZATION_INSTANCE));
				return true;
			}

			@Override
			protected void onRelease()
			{
				fixResult.removeEndSignalable(isTaskSignalable);

				if(!fixRequest.isCompleted())
					fixRequest.completeWithServiceUnavailable();

				References.cleanup(fixRequest);
				References.cleanup(isTrs);
			}
		}

		/**
		 * Waits in two stages, first for a session and then for the ODBC future, keeping its
		 * progress in two fields across calls. Task and trace stream are reached through the Imp
		 * reference, which is neither retained nor null-checked.
		 */
		private static final class GetOdbcInfoOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
		{
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, GetOdbcInfoOperation.class);

			private final Imp fixClosure;

			private final RpcRequest fixRequest;
			private final BackendEntry<?> fixBackendEntry;

			/**
			 * Null until a session has been found; once set it is kept, so later calls skip the
			 * lookup.
			 */
			private XzwoSystemSession intSession = null;
			/**
			 * Null until the call has been started, so odbcInfo is called at most once per
			 * operation.
			 */
			private PbFutureResult<MiscOdbcInfoResult, PbException> odbcInfoResult = null;

			public GetOdbcInfoOperation(Imp closure, RpcRequest request, BackendEntry<?> backendEntry)
			{
				super(SORT);

				PbArguments.checkNotNull(backendEntry, "backendEntry");
				PbArguments.checkNotNull(request, "request");

				fixClosure = closure;

				fixRequest = References.retain(request);
				fixBackendEntry = References.retain(backendEntry);
			}

			/**
			 * Example: run one finds no session, registers for session updates and returns false;
			 * run two has a session, starts odbcInfo, finds it open and returns false; run three
			 * sees it ended and completes the request, returning true.
			 */
			@Override
			public final boolean process()
			{
				if(intSession == null)
				{
					PbOptional<XzwoSystemSession> optSession = fixBackendEntry.backend().anynodeSessionEstablisher().getSession();

					if(!optSession.isPresent())
					{
						// While no session exists, the task is woken by session updates instead of
						// by a future.
						fixBackendEntry.backend().anynodeSessionEstablisher().addSessionUpdatedSignalable(fixClosure.isTask.asSignalable());
						return false;
					}

					intSession = optSession.get();
				}

				if(odbcInfoResult == null)
				{
					odbcInfoResult = intSession.misc().odbcInfo();
					odbcInfoResult.addEndSignalable(fixClosure.isTask.asSignalable());
				}

				if(!odbcInfoResult.isEnd())
					return false;

				try
				{
					MiscOdbcInfoResult odbcInfo = odbcInfoResult.get();
					// Only the driver list from the result is sent back.
					fixRequest.complete(odbcInfo.getOdbcDrivers().store());
					return true;
				}
				catch(PbException e)
				{
					fixClosure.isTrs.setNotable();
					fixClosure.isTrs.appendBuffer(getClass(), "process", "Reading ODBC drivers failed.", e, false);
					fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Reading ODBC drivers failed."));
					return true;
				}
			}

			@Override
			protected void onRelease()
			{
				// A request still open at release gets service unavailable; intSession may never
				// have been set, hence the nullable cleanup.
				if(!fixRequest.isCompleted())
					fixRequest.completeWithServiceUnavailable();

				References.cleanup(fixBackendEntry);
				References.cleanup(fixRequest);

				References.cleanupNullable(intSession);
			}
		}
	}
}
