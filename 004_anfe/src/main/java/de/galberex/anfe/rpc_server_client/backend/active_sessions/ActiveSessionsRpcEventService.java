/*
 * Sends one "active sessions changed" RPC event over a client session when the active-session
 * snapshot of the selected backend changes while events are enabled, and also whenever the enabled
 * flag itself changes. The public wrapper takes the shared monitor and forwards the get and set
 * calls to Imp. Imp's setter records the requested flag and schedules the task. runImpl then
 * adopts the flag, re-subscribes to the selection service and the current backend, and switches
 * backends when the selection changes. Finally it compares the backend's snapshot with the last
 * one seen and sends at most one event per run.
 */
package de.galberex.anfe.rpc_server_client.backend.active_sessions;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.active_sessions.MonitorActiveSessions;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class ActiveSessionsRpcEventService extends SyncHaltTaskTemplate
{
	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE, ActiveSessionsRpcEventService.class);
	
	public static ActiveSessionsRpcEventService newInstance
	(
		RpcServerClientSession eventTransferSession,
		BackendSelectionService backendSelectionService,
		TraceAnchorFactory anchorFactory
	)
	{
		// The finally releases the local reference taken at construction, whether the wrapper
		// constructor returns or throws.
		final Imp imp = new Imp(eventTransferSession, backendSelectionService, anchorFactory);
		try
		{
			return new ActiveSessionsRpcEventService(imp);
		}
		finally
		{
			PbRcReferences.cleanup(imp);
		}
	}
	
	private ActiveSessionsRpcEventService(Imp imp)
	{
		super(SORT, imp);
	}
	
	public boolean isValueUpdatedEventEnabled()
	{
		// Both accessors hold isMonitor and call checkReleased before delegating, so they fail the
		// same way once the object is released.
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
		return ((Imp)imp);
	}
	
	private static final class Imp extends SyncHaltTaskTemplate.Imp
	{
		public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);
		/**
		 * The event is sent by name alone, so clients learn only that something changed and must
		 * query for details.
		 */
		private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_MONITOR_ACTIVE_SESSIONS_CHANGED");
		
		private final RpcServerClientSession fixEventTransferSession;
		private final BackendSelectionService fixBackendSelectionService;
		private Backend<?, ?> intCurrentBackend = null;
		private MonitorActiveSessions intActiveSessions = MonitorActiveSessions.getEmptyInstance();
		/**
		 * extValueUpdatedEventEnabled is what callers asked for under the lock, and
		 * intValueUpdatedEventEnabled is what runImpl last acted on; a difference between them
		 * causes one event on the next run.
		 */
		private boolean extValueUpdatedEventEnabled;
		private boolean intValueUpdatedEventEnabled;
		
		private Imp
		(
			RpcServerClientSession eventTransferSession,
			BackendSelectionService backendSelectionService,
			TraceAnchorFactory anchorFactory
		)
		{
			super(SORT, ActiveSessionsRpcEventService.class, anchorFactory);
			// Each collaborator is retained here and released in onReleaseImpl, and it gets its
			// trace anchor from this task's parent anchor factory.
			fixEventTransferSession = PbRcReferences.retain(eventTransferSession);
			fixEventTransferSession.completeAnchor(isTrs.parentAnchorFactory());
			fixBackendSelectionService = PbRcReferences.retain(backendSelectionService);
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
				// An unchanged value returns without scheduling, so repeated calls with the same
				// flag do not wake the task.
				if(extValueUpdatedEventEnabled == enabled)
					return;
				
				extValueUpdatedEventEnabled = enabled;
				isTask.schedule();
			}
		}
		
		@Override
		protected void onReleaseImpl()
		{
			PbRcReferences.cleanup(fixEventTransferSession);
			PbRcReferences.cleanup(fixBackendSelectionService);
			PbRcReferences.cleanupNullable(intCurrentBackend);
		}
		
		@Override
		protected void startImpl()
		{
			// The first run fetches the backend and subscribes to it without waiting for any
			// signal.
			isTask.schedule();
		}
		
		@Override
		protected void runImpl()
		{
			boolean sendEvent = false;
			
			// Any flip of the flag sends an event, even with no session change: false to true
			// sends one, and true to false also sends one last event.
			if(intValueUpdatedEventEnabled != extValueUpdatedEventEnabled)
			{
				intValueUpdatedEventEnabled = extValueUpdatedEventEnabled;
				sendEvent = true;
			}
			
			if(intCurrentBackend == null)
			{
				// Registration comes before the read, so a selection update that arrives
				// afterwards still signals the task. It is re-added on every run.
				fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());
				intCurrentBackend = fixBackendSelectionService.getBackend();
			}
			else
			{
				fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());
				Backend<?, ?> newBackend = fixBackendSelectionService.getBackend();
				try
				{
					// When the selection changes, the task unsubscribes from the old backend's
					// active-sessions signal before the reference is replaced. The finally
					// releases newBackend in every case, including when it equals the current
					// backend.
					if(!newBackend.equals(intCurrentBackend))
					{
						intCurrentBackend.anynodemonBackend().removeActiveSessionsUpdatedSignalable(isTask.asSignalable());
						intCurrentBackend = PbRcReferences.copy(intCurrentBackend, newBackend);
					}
				}
				finally
				{
					PbRcReferences.cleanup(newBackend);
				}
			}
			
			// The task subscribes to the current backend on every run, so a switched-to backend is
			// watched from its first run.
			intCurrentBackend.anynodemonBackend().addActiveSessionsUpdatedSignalable(isTask.asSignalable());
			MonitorActiveSessions newActiveSessions = intCurrentBackend.anynodemonBackend().getActiveSessions();
			// The snapshot is stored even while events are disabled, so re-enabling does not
			// replay a change that happened during the disabled period.
			if(!newActiveSessions.equals(intActiveSessions))
			{
				intActiveSessions = newActiveSessions;
				if(extValueUpdatedEventEnabled)
					sendEvent = true;
			}
			
			if(sendEvent)
			{
				// Only one event goes out even if the flag and the snapshot both changed in the
				// same run.
				fixEventTransferSession.send(UPDATED_EVENT);
				isTrs.append(getClass(), "runImpl", "Event sent.");
			}
		}
	}
}
