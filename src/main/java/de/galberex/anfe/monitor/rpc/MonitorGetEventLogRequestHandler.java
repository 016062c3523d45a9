/*
 * Serves the event-log RPC. It refreshes the caller's session, checks permissions, parses the
 * request filter from the payload and resolves the selected backend. It then starts two
 * asynchronous monitor queries, one for the filtered event log and one for the event-log system
 * identifiers. Both futures signal the same Task, whose function does nothing until both have
 * ended; it then completes the request with entries, total count and identifiers, or with a
 * monitor-unavailable error if either query failed. handle returns as soon as the queries are
 * started and the signal is registered, and the response is sent later from the task.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.anfe.AnynodefeModule;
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
import de.galberex.pb.PbRestorationException;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.task.Task;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogSystemIdentifierList;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorQueryEventLogRequestData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorQueryEventLogResponseData;

public final class MonitorGetEventLogRequestHandler extends AnynodefeRpcBackendRequestHandler
{
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MonitorGetEventLogRequestHandler.class);
	public static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_MONITOR_GET_EVENT_LOG");
	
	public static MonitorGetEventLogRequestHandler newInstance(UserManagement _userManagement, BackendsService _backendsService, BackendSelectionService _backendSelectionService)
	{
		return new MonitorGetEventLogRequestHandler(_userManagement, _backendsService, _backendSelectionService);
	}
	
	private MonitorGetEventLogRequestHandler(UserManagement _userManagement, BackendsService _backendsService, BackendSelectionService _backendSelectionService)
	{
		super(SORT, _userManagement, _backendsService, _backendSelectionService);
	}
	
	@Override
	public RpcFunction getFunction()
	{
		return FUNCTION;
	}
	
	@Override
	public void handle(RpcRequest _context)
	{
		PbArguments.checkNotNull(_context, "context");
		
		// The session is created if missing and refreshed before anything else, so this happens
		// even for requests that are later refused or rejected as malformed.
		_context.sessionOrCreateSession().refresh();
		
		// Check permission
		final PbOptional<User> user = fixUserManagement.lookup(_context.initiatingUser());
		try
		{
			final Permissions permissions = User.getPermissions(user);
			// Both conditions must hold: user-interface ACCESS, and a monitoring mode of
			// READ_ACCESS or READ_WRITE_ACCESS; for example, user-interface access combined with
			// any other monitoring mode is refused.
			if(permissions.getUserInterface() != AccessPrivilege.ACCESS ||
			   (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS &&
			    permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
			{
				_context.traceStream().setNotable();
				_context.traceStream().appendFmt(getClass(), "handle", "User has no permission to get the event log. User: %s", User.getDisplayNameTrs(user));
				_context.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the event log."));
				return;
			}
		}
		finally
		{
			References.cleanup(user);
		}
		
		
		// Parse request
		final MonitorGetEventLogRequestData requestData;
		try
		{
			// A payload that cannot be restored gets a bad-request reply, while a payload without
			// a filter store restores to the default filter from the empty Builder.
			requestData = MonitorGetEventLogRequestData.restore(_context.getPayload());
		}
		catch(PbRestorationException e)
		{
			_context.traceStream().setNotable();
			_context.traceStream().appendBuffer(getClass(), "handle", "Invalid request payload.", e, false);
			_context.completeWithBadRequest();
			
			return;
		}
		
		
		// An empty backend result means nothing usable is selected and is answered with a
		// conflict.
		PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
		try
		{
			if(!backend.isPresent())
			{
				_context.traceStream().setNotable();
				_context.traceStream().append(getClass(), "handle", "No backend selected.");
				_context.completeWithConflict();
				return;
			}
			
			MonitorBackend monitorBackend = backend.get().getAnynodemonBackend();
			try
			{
				// Both queries are started before the task exists; the event-log query wraps the
				// filter taken from the parsed payload.
				PbFutureResult<AnynodeMonitorQueryEventLogResponseData, ? extends MonitorBackendException> getEventLogResult = monitorBackend.queryEventLog(AnynodeMonitorQueryEventLogRequestData.newInstance(requestData.getFilter()));
				PbFutureResult<AnmMonitorEventlogSystemIdentifierList, ? extends MonitorBackendException> getEventLogSystemIdentifier = monitorBackend.queryEventLogSystemIdentifier();
				// The task is bound to the request context, and its signalable form is what both
				// futures trigger when they end.
				final Signalable endSignable = Task.newInstance(_context, new Task.TaskFunction() {
					@Override
					public void run(Task _task)
					{
						PbArguments.checkNotNull(_task, "task");
						
						// Because both futures signal the same task, a run that sees only one of
						// them ended does nothing, and the run that sees both ended builds the
						// reply.
						if(getEventLogResult.isEnd() && getEventLogSystemIdentifier.isEnd())
						{
							try
							{
								final AnynodeMonitorQueryEventLogResponseData eventLogResponseData;
								final AnmMonitorEventlogSystemIdentifierList systemIdentifierList;
								try
								{
									// The event log is read first; if it throws, the identifier
									// list is not read, and a failure in either query leads to the
									// same monitor-unavailable error.
									eventLogResponseData = getEventLogResult.get();
									systemIdentifierList = getEventLogSystemIdentifier.get();
								}
								catch(MonitorBackendException e)
								{
									_context.traceStream().setNotable();
									// Inside the anonymous task function, getClass() returns that
									// anonymous class, so the trace entry is attributed to it
									// rather than to the handler.
									_context.traceStream().appendBuffer(getClass(), "run",
										"Getting event log failed.", e, false);
									_context.completeWithError(MonitorUnavailableRpcException.newInstance());
									return;
								}
								// Entries and total count come from the event-log response and the
								// identifiers from the second query, all stored into one response
								// payload.
								_context.complete(MonitorGetEventLogResponseData.Builder.newInstance().
									setEntries(eventLogResponseData.getEntries()).
									setTotalCount(eventLogResponseData.getTotalCount()).
									setSystemIdentifiers(systemIdentifierList).
									build().store());
							}
						
							finally
							{
								// Halting in finally covers the success, error and
								// unexpected-exception paths alike once both results are in.
								_task.halt();
							}
						}
					}
				}).asSignalable();
				
				// Registering the same signalable on both futures lets whichever ends last trigger
				// the run that completes the request.
				getEventLogResult.addEndSignalable(endSignable);
				getEventLogSystemIdentifier.addEndSignalable(endSignable);
			}
			finally
			{
				// Cleanup runs right after registration, before results arrive; the task function
				// refers only to the two futures and the request context, not to the monitor
				// backend.
				References.cleanup(monitorBackend);
				monitorBackend = null;
			}
		}
		finally
		{
			// The presence check is needed because the conflict return reaches here with an empty
			// optional.
			if(backend.isPresent())
			{
				References.cleanup(backend.get());
				backend = PbOptional.empty();
			}
		}
	}
}
