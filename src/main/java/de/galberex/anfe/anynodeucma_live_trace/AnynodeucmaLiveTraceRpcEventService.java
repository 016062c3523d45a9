/*
 * Sends RPC events to a client session whenever the UCMA live trace access data changes. The
 * template base class drives the work; Imp only supplies hooks that attach its task to the access
 * data service's update signal, read the current value, turn a value into a trace store, and
 * decide from the user's permissions whether events may be sent. The access data service is
 * retained for the life of Imp.
 */
package de.galberex.anfe.anynodeucma_live_trace;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc_data_synchronization.RpcBackendDataSychronizationEventServiceTemplate;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.ipc.access.IpcAccessData;

public final class AnynodeucmaLiveTraceRpcEventService
		extends RpcBackendDataSychronizationEventServiceTemplate<IpcAccessData>
{
	public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, AnynodeucmaLiveTraceRpcEventService.class);

	public static AnynodeucmaLiveTraceRpcEventService newInstance(final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler, final BackendSelectionService backendSelectionService,
			final AnynodeucmaLiveTraceAccessDataService anynodeucmaLiveTraceAccessDataService,
			final TraceAnchorFactory anchorFactory)
	{
		final Imp imp = new Imp(eventTransferSession, signaler, backendSelectionService,
				anynodeucmaLiveTraceAccessDataService, anchorFactory);
		try
		{
			return new AnynodeucmaLiveTraceRpcEventService(imp);
		}
		finally
		{
			References.cleanup(imp);
		}
	}

	private AnynodeucmaLiveTraceRpcEventService(final Imp imp)
	{
		super(SORT, imp);
	}

	private final static class Imp extends RpcBackendDataSychronizationEventServiceTemplate.Imp<IpcAccessData>
	{
		public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * Event name under which updates reach the client.
		 */
		private final static RpcEventName UPDATED_EVENT = RpcEventName
				.newInstance("ANYNODEFE_ANYNODEUCMA_LIVE_TRACE_AVAILABLE_UPDATED");

		/**
		 * Source of the data and of the update signal this task listens to.
		 */
		private final AnynodeucmaLiveTraceAccessDataService fixAnynodeucmaLiveTraceAccessDataService;

		public Imp(final RpcServerClientSession eventTransferSession,
				final UserDataUpdatedSignaler signaler, final BackendSelectionService backendSelectionService,
				final AnynodeucmaLiveTraceAccessDataService anynodeucmaLiveTraceAccessDataService,
				final TraceAnchorFactory anchorFactory)
		{
			super(SORT, AnynodeucmaLiveTraceRpcEventService.class, UPDATED_EVENT, eventTransferSession, signaler,
					backendSelectionService, anchorFactory);

			PbArguments.checkNotNull(anynodeucmaLiveTraceAccessDataService, "anynodeucmaLiveTraceAccessDataService");
			// Retained so the service outlives this object; released in onReleaseImpl.
			fixAnynodeucmaLiveTraceAccessDataService = References.retain(anynodeucmaLiveTraceAccessDataService);
		}

		@Override
		public void addBackendDataUpdatedSignalableImpl()
		{
			// Attaches the template's task, so an access data change schedules a run of that task.
			fixAnynodeucmaLiveTraceAccessDataService.addValueUpdatedSignalable(isTask.asSignalable());
		}

		@Override
		public void removeBackendDataUpdatedSignalableImpl()
		{
			fixAnynodeucmaLiveTraceAccessDataService.removeValueUpdatedSignalable(isTask.asSignalable());
		}

		@Override
		public PbOptional<IpcAccessData> getDataImpl()
		{
			// Returns empty when no usable UCMA stack was found.
			return fixAnynodeucmaLiveTraceAccessDataService.getValue();
		}

		@Override
		public boolean isToTraceStoreSupportedImpl()
		{
			return true;
		}

		/**
		 * Trace output uses the value's own store form, the same form the picking service writes
		 * when the data changes.
		 */
		@Override
		public PbStore toTraceStoreImpl(final IpcAccessData value)
		{
			PbArguments.checkNotNull(value, "value");
			return value.store();
		}

		@Override
		public boolean isSendingEventsAllowedImpl(final Permissions permissions)
		{
			PbArguments.checkNotNull(permissions, "permissions");
			// Both privileges are required: a user with UI access but without tracing access, or
			// the reverse, gets no events.
			return permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
					&& permissions.getTracing().includes(AccessPrivilege.ACCESS);
		}

		@Override
		protected void onReleaseImpl()
		{
			// Releases this class's own reference first, then lets the template release what it
			// holds.
			References.cleanup(fixAnynodeucmaLiveTraceAccessDataService);

			super.onReleaseImpl();
		}
	}
}
