/*
 * Publishes the trace files size of the currently selected backend to an RPC client session as
 * updated events. The outer class holds an RpcDataSychronizationEventService built around a
 * private adapter. The adapter looks up the backend through the BackendSelectionService on each
 * call, registers signalables with that backend's trace files size service, reads the current
 * snapshot, turns it into a store for tracing, and allows events only for users with user
 * interface access. Public methods lock the shared monitor and check for release before
 * delegating, and releasing the outer object cleans up the synchronization service.
 */
package de.galberex.anfe.tracing;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;

public final class TraceFilesSizeRpcEventService extends BaseReferenceCountedObject {
	
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, TraceFilesSizeRpcEventService.class);
	
	/**
	 * Event name handed to the synchronization service for the updated events it sends.
	 */
	private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_TRACE_FILES_SIZE_UPDATED");
	
	public static TraceFilesSizeRpcEventService newInstance(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler, final BackendSelectionService backendSelectionService) {
		// Overload without an anchor factory; it passes an empty optional so all three overloads
		// end in one constructor.
		return newInstance(eventTransferSession, signaler, backendSelectionService, PbOptional.<TraceAnchorFactory>empty());
	}
	
	public static TraceFilesSizeRpcEventService newInstance(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler, final BackendSelectionService backendSelectionService, final TraceAnchorFactory anchorFactory) {
		// Wraps a given anchor factory in an optional.
		return newInstance(eventTransferSession, signaler, backendSelectionService, PbOptional.of(anchorFactory));
	}
	
	public static TraceFilesSizeRpcEventService newInstance(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler, final BackendSelectionService backendSelectionService, final PbOptional<TraceAnchorFactory> anchorFactory) {
		return new TraceFilesSizeRpcEventService(eventTransferSession, signaler, backendSelectionService, anchorFactory);
	}
	
	private final RpcDataSychronizationEventService<TraceFilesSize> rpcDataSychronizationEventService;
	
	private TraceFilesSizeRpcEventService(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler, final BackendSelectionService backendSelectionService, final PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		
		// The constructor's own reference to the adapter is dropped in finally, on success or on
		// exception. After construction, the adapter's lifetime rests on the references the
		// synchronization service holds to it.
		final AdapterImpl adapterImpl = new AdapterImpl(backendSelectionService);
		try {
			rpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(TraceFilesSizeRpcEventService.class, adapterImpl, UPDATED_EVENT, eventTransferSession, signaler, anchorFactory);
		} finally {
			References.cleanup(adapterImpl);
		}
	}
	
	/**
	 * Rejects a null factory before taking the lock; checkReleased throws if this object was
	 * already released.
	 */
	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		synchronized (isMonitor) {
			checkReleased();
			rpcDataSychronizationEventService.completeAnchor(anchorFactory);
		}
	}
	
	/**
	 * Reads the flag under the monitor, so it cannot race with setValueUpdatedEventEnabled or
	 * release.
	 */
	public boolean isValueUpdatedEventEnabled() {
		synchronized (isMonitor) {
			checkReleased();
			return rpcDataSychronizationEventService.isValueUpdatedEventEnabled();
		}
	}
	
	public void setValueUpdatedEventEnabled(final boolean valueUpdatedEventEnabled) {
		synchronized (isMonitor) {
			checkReleased();
			rpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
		}
	}
	
	@Override
	protected void onRelease() {
		// Releases the synchronization service this object created; no other member refers to it
		// after release.
		References.cleanup(rpcDataSychronizationEventService);
	}
	
	/**
	 * Bridges the synchronization service to the selected backend's trace files size service, and
	 * keeps a retained reference to the selection service until it is released.
	 */
	private static final class AdapterImpl extends BaseReferenceCountedObject implements RpcDataSychronizationEventService.Adapter<TraceFilesSize> {
		
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);
		
		private final BackendSelectionService backendSelectionService;
		
		public AdapterImpl(final BackendSelectionService backendSelectionService) {
			super(SORT);
			PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
			// Retained here and released in onRelease, so the selection service outlives every
			// adapter call.
			this.backendSelectionService = References.retain(backendSelectionService);
		}
		
		@Override
		public void addValueUpdatedSignalable(final Signalable signalable) {
			// The selected backend's trace files size service signals each new snapshot.
			final Backend<?, ?> backend = backendSelectionService.getBackend();
			// The backend is looked up anew on each call, so add and remove reach whichever
			// backend is selected at that moment. The fetched backend reference is cleaned up in
			// finally.
			try {
				backend.traceFilesSizeService().addFileSizeUpdatedSignalable(signalable);
			} finally {
				References.cleanup(backend);
			}
		}
		
		@Override
		public void removeValueUpdatedSignalable(final Signalable signalable) {
			final Backend<?, ?> backend = backendSelectionService.getBackend();
			try {
				backend.traceFilesSizeService().removeFileSizeUpdatedSignalable(signalable);
			} finally {
				References.cleanup(backend);
			}
		}
		
		@Override
		public PbOptional<TraceFilesSize> getValue() {
			// The backend is fetched and released in finally.
			final Backend<?, ?> backend = backendSelectionService.getBackend();
			try {
				// Always returns a present optional wrapping the backend's current sizes.
				return PbOptional.of(backend.traceFilesSizeService().getTraceFileSizes());
			} finally {
				References.cleanup(backend);
			}
		}
		
		@Override
		public boolean isToTraceStoreSupported() {
			// True because toTraceStore can convert any non-null value.
			return true;
		}
		
		@Override
		public PbStore toTraceStore(final TraceFilesSize value) {
			PbArguments.checkNotNull(value, "value");
			// The trace store is the value's own store representation.
			return value.store();
		}
		
		@Override
		public boolean isToResponseStoreSupported() {
			// False, so toResponseStore below is never meant to be reached; calling it throws
			// UnsupportedOperationException.
			return false;
		}
		
		@Override
		public PbStore toResponseStore(final PbOptional<TraceFilesSize> value) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public boolean sendEvents(final Permissions permissions) {
			PbArguments.checkNotNull(permissions, "permissions");
			// Events go only to users whose user interface privilege is exactly ACCESS. Any other
			// privilege yields false.
			return permissions.getUserInterface() == AccessPrivilege.ACCESS;
		}
		
		@Override
		protected void onRelease() {
			// Balances the retain done in the constructor.
			References.cleanup(backendSelectionService);
		}
		
	}

}
