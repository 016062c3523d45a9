/*
 * Exposes per-session live trace access data for UCMA stacks by wrapping the generic
 * AccessDataCheckLiveTraceAccessDataService. That service is given an adapter that reads the data
 * from the selected backend's access data picking service. The public methods take the monitor,
 * check that the object is still alive, and forward to the wrapped service.
 */
package de.galberex.anfe.anynodeucma_live_trace;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.live_trace.AccessDataCheckLiveTraceAccessDataService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.ipc.access.IpcAccessData;

public final class AnynodeucmaLiveTraceAccessDataService extends BaseReferenceCountedObject
{
	public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			AnynodeucmaLiveTraceAccessDataService.class);

	public static AnynodeucmaLiveTraceAccessDataService newInstance(
			final RpcServerClientSession eventTransferSession, final BackendSelectionService backendSelectionService,
			final TraceAnchorFactory anchorFactory)
	{
		return new AnynodeucmaLiveTraceAccessDataService(eventTransferSession, backendSelectionService, anchorFactory);
	}

	/**
	 * Owned by this object and released in onRelease.
	 */
	private final AccessDataCheckLiveTraceAccessDataService fixAccessDataService;

	private AnynodeucmaLiveTraceAccessDataService(
			final RpcServerClientSession eventTransferSession,
			final BackendSelectionService backendSelectionService,
			final TraceAnchorFactory anchorFactory)
	{
		super(SORT);
		// The adapter is an inner class, so it is built here while the outer instance is still
		// being constructed.
		fixAccessDataService = AccessDataCheckLiveTraceAccessDataService.newInstance(
				AnynodeucmaLiveTraceAccessDataService.class,
				new AdapterImpl(),
				eventTransferSession,
				backendSelectionService,
				anchorFactory);
	}

	/**
	 * The null check runs before the monitor is taken, so a null argument fails even on a released
	 * object.
	 */
	public void completeAnchor(final TraceAnchorFactory anchorFactory)
	{
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		synchronized (isMonitor)
		{
			checkReleased();
			fixAccessDataService.completeAnchor(anchorFactory);
		}
	}

	public PbOptional<IpcAccessData> getValue()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return fixAccessDataService.getValue();
		}
	}

	public void addValueUpdatedSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			fixAccessDataService.addValueUpdatedSignalable(signalable);
		}
	}

	public void removeValueUpdatedSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			fixAccessDataService.removeValueUpdatedSignalable(signalable);
		}
	}

	@Override
	protected void onRelease()
	{
		// Releases the wrapped service, which owns the adapter and the session hooks passed in at
		// construction.
		References.cleanup(fixAccessDataService);
	}

	/**
	 * Translates the generic service's backend-based requests into calls on the given backend's
	 * picking service.
	 */
	private final class AdapterImpl implements AccessDataCheckLiveTraceAccessDataService.Adapter
	{
		@Override
		public void addIpcAccessDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable)
		{
			PbArguments.checkNotNull(backend, "backend");
			// Each call reaches the picking service through the backend, so adding and removing
			// must name the same backend for a registration to be undone.
			backend.anynodeucmaLiveTraceAccessDataPickingService().addValueUpdatedSignalable(signalable);
		}

		@Override
		public void removeIpcAccessDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable)
		{
			PbArguments.checkNotNull(backend, "backend");
			backend.anynodeucmaLiveTraceAccessDataPickingService().removeValueUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<IpcAccessData> getIpcAccessData(final Backend<?, ?> backend)
		{
			PbArguments.checkNotNull(backend, "backend");
			return backend.anynodeucmaLiveTraceAccessDataPickingService().getValue();
		}
	}
}
