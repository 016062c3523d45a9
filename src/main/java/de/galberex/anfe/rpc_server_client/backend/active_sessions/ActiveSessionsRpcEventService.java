/*
 * Pushes a single "active sessions changed" RPC event to a client session whenever the monitored
 * session set changes while events are enabled. The public wrapper only locks, checks release and
 * delegates to Imp. Imp's task re-reads the backend chosen by the selection service and that
 * backend's active sessions on each run. It re-registers itself as a signalable so that later
 * changes schedule it again. Toggling the enable flag also schedules a run, which then sends an
 * event.
 */
package de.galberex.anfe.rpc_server_client.backend.active_sessions;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.active_sessions.MonitorActiveSessions;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class ActiveSessionsRpcEventService
	extends SyncHaltTaskTemplate
{
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, ActiveSessionsRpcEventService.class);

	/**
	 * Builds the Imp first and hands it to the private constructor; References.cleanup on imp runs
	 * whether or not that constructor throws.
	 */
	public static ActiveSessionsRpcEventService newInstance(RpcServerClientSession eventTransferSession,
															BackendSelectionService backendSelectionService,
															TraceAnchorFactory anchorFactory)
	{
		Imp imp = new Imp(eventTransferSession,
						  backendSelectionService,
						  anchorFactory);
		try
		{
			return new ActiveSessionsRpcEventService(imp);
		}
		finally
		{
			References.cleanup(imp);
		}
	}
	
	private ActiveSessionsRpcEventService(Imp imp)
	{
		super(SORT, imp);
	}

	public boolean isValueUpdatedEventEnabled()
	{
		// Every public call takes the shared monitor and checks release before delegating, so
		// calls after release fail rather than reaching the Imp.
		synchronized(isMonitor)
		{
			checkReleased();
			
			return imp().isValueUpdatedEventEnabled();
		}
	}
	
	public void setValueUpdatedEventEnabled(boolean enabled)
	{
		synchronized(isMonitor)
		{
			checkReleased();
			
			imp().setValueUpdatedEventEnabled(enabled);
		}
	}
	
	private Imp imp()
	{
		return (Imp)imp;
	}
	
	private final static class Imp 
		extends SyncHaltTaskTemplate.Imp
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);
		/**
		 * The event is sent with no payload; only its name tells the client something changed.
		 */
		private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_MONITOR_ACTIVE_SESSIONS_CHANGED");
		private final RpcServerClientSession fixEventTransferSession;
		private final BackendSelectionService fixBackendSelectionService;

		private Backend<?, ?> intCurrentBackend = null;
		private MonitorActiveSessions intActiveSessions = MonitorActiveSessions.getEmptyInstance();

		/**
		 * The ext flag is written by callers under the monitor, while the int flag is only
		 * advanced inside runImpl, so a difference between them means a toggle is not yet
		 * processed.
		 */
		private boolean extValueUpdatedEventEnabled;
		private boolean intValueUpdatedEventEnabled;
		
		private Imp(RpcServerClientSession eventTransferSession, 
					BackendSelectionService backendSelectionService,
					TraceAnchorFactory anchorFactory)
		{
			super(SORT, ActiveSessionsRpcEventService.class, anchorFactory);
			
			fixEventTransferSession = References.retain(eventTransferSession);
			fixEventTransferSession.completeAnchor(isTrs.parentAnchorFactory());
			fixBackendSelectionService = References.retain(backendSelectionService);
			fixBackendSelectionService.completeAnchor(isTrs.parentAnchorFactory());
		}
		
		public boolean isValueUpdatedEventEnabled()
		{
			synchronized(isMonitor)
			{
				checkReleased();
				
				return extValueUpdatedEventEnabled;
			}
		}
		
		public void setValueUpdatedEventEnabled(boolean enabled)
		{
			synchronized(isMonitor)
			{
				checkReleased();
				
				// Setting the same value again neither reschedules the task nor causes an event.
				if(extValueUpdatedEventEnabled == enabled)
				{
					return;
				}
				
				extValueUpdatedEventEnabled = enabled;
				isTask.schedule();
			}
		}
		
		@Override
		protected void onReleaseImpl()
		{
			References.cleanup(fixEventTransferSession);
			References.cleanup(fixBackendSelectionService);
			// The backend is null until the first run, hence the nullable cleanup.
			References.cleanupNullable(intCurrentBackend);
		}

		@Override
		protected void startImpl()
		{
			isTask.schedule();
		}
		
		@Override
		protected void runImpl()
		{
			boolean sendEvent = false;
			// Any toggle sends one event, including disabling. Example: ext=false, int=true gives
			// int=false and sendEvent=true.
			if(intValueUpdatedEventEnabled != extValueUpdatedEventEnabled)
			{
				intValueUpdatedEventEnabled = extValueUpdatedEventEnabled;
				sendEvent = true;
			}
			
			// On the first run, the reference returned by getBackend is kept directly in the
			// field.
			if(intCurrentBackend == null)
			{
				fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());
				intCurrentBackend = fixBackendSelectionService.getBackend();
			}
			else
			{
				fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());
				Backend<?, ?> newBackend = fixBackendSelectionService.getBackend();
				try
				{
					// On a backend switch, the task unregisters from the old backend's monitor
					// before swapping, so only the selected backend can schedule it.
					if (!newBackend.equals(intCurrentBackend))
					{
						intCurrentBackend.anynodemonBackend().removeActiveSessionsChangedSignalable(isTask.asSignalable());
						intCurrentBackend = References.copy(intCurrentBackend, newBackend);
					}
				}
				finally
				{
					// The reference from getBackend is always released here; the field holds its
					// own reference through References.copy.
					References.cleanup(newBackend);
				}
			}

			intCurrentBackend.anynodemonBackend().addActiveSessionsChangedSignalable(isTask.asSignalable());
			// A missing session list is treated as the empty instance, so a change from some
			// sessions to none still counts as a change.
			MonitorActiveSessions newActiveSessions = intCurrentBackend.anynodemonBackend().getActiveSessions().orElse(MonitorActiveSessions.getEmptyInstance());
			if(!newActiveSessions.equals(intActiveSessions))
			{
				intActiveSessions = newActiveSessions;
				// Changes seen while disabled still update the cached sessions but send nothing,
				// so re-enabling sends only the toggle event.
				if(extValueUpdatedEventEnabled)
				{
					sendEvent = true;
				}
			}
			if(sendEvent)
			{
				fixEventTransferSession.send(UPDATED_EVENT);
				isTrs.append(this.getClass(), "runImpl", "Event sent.");
			}
		}
	}
}
