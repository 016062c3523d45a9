/*
 * Publishes the condition status list to an RPC client session as the
 * ANYNODEFE_CONDITIONS_STATUS_UPDATED event. An RpcDataSychronizationEventService does the
 * sending. It is given the session, a user data signaler and a private adapter. The adapter reads
 * values and change signals from a ConditionsStatusBackendSelectionService, turns a value into a
 * store for tracing, and decides from the user's permissions whether events may be sent. The
 * adapter keeps its own reference to that backend service until it is released. Public methods
 * lock isMonitor, check for release and delegate to the synchronization service, which onRelease
 * cleans up.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anynodemon.status.ConditionStatusList;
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

public final class ConditionsStatusRpcEventService extends BaseReferenceCountedObject {
	
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ConditionsStatusRpcEventService.class);
	
	/**
	 * The event name under which condition status updates go out on the client session.
	 */
	private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_CONDITIONS_STATUS_UPDATED");
	
	public static ConditionsStatusRpcEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, ConditionsStatusBackendSelectionService backendConditionsStatusService) {
		return ConditionsStatusRpcEventService.newInstance(eventTransferSession, signaler, backendConditionsStatusService, PbOptional.empty());
	}
	
	public static ConditionsStatusRpcEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, ConditionsStatusBackendSelectionService backendConditionsStatusService, TraceAnchorFactory anchorFactory) {
		return ConditionsStatusRpcEventService.newInstance(eventTransferSession, signaler, backendConditionsStatusService, PbOptional.of(anchorFactory));
	}
	
	public static ConditionsStatusRpcEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, ConditionsStatusBackendSelectionService backendConditionsStatusService, PbOptional<TraceAnchorFactory> anchorFactory) {
		return new ConditionsStatusRpcEventService(eventTransferSession, signaler, backendConditionsStatusService, anchorFactory);
	}
	
	private final RpcDataSychronizationEventService<ConditionStatusList> fixRpcDataSychronizationEventService;
	
	private ConditionsStatusRpcEventService(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, ConditionsStatusBackendSelectionService backendConditionsStatusService, PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		// The new adapter starts with one reference, which belongs to this constructor.
		final AdapterImpl adapterImpl = new AdapterImpl(backendConditionsStatusService);
		try {
			this.fixRpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(ConditionsStatusRpcEventService.class, adapterImpl, ConditionsStatusRpcEventService.UPDATED_EVENT, eventTransferSession, signaler, anchorFactory);
		} finally {
			// This reference is dropped whether or not creation succeeded. If newInstance throws,
			// the adapter is released at once and lets go of the backend service. If it succeeds,
			// the adapter lives on only through references held elsewhere.
			References.cleanup(adapterImpl);
		}
	}
	
	/**
	 * The null check comes before the lock, so a bad argument fails without looking at the
	 * released state.
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		synchronized (isMonitor) {
			checkReleased();
			this.fixRpcDataSychronizationEventService.completeAnchor(anchorFactory);
		}
	}
	
	public boolean isValueUpdatedEventEnabled() {
		synchronized (isMonitor) {
			checkReleased();
			return this.fixRpcDataSychronizationEventService.isValueUpdatedEventEnabled();
		}
	}
	
	/**
	 * Switches the sending of update events on the synchronization service; the flag lives there,
	 * not in this object. isValueUpdatedEventEnabled reads it back.
	 */
	public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled) {
		synchronized (isMonitor) {
			checkReleased();
			this.fixRpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
		}
	}
	
	/**
	 * Drops this object's reference to the synchronization service. The adapter releases its
	 * backend reference in its own onRelease.
	 */
	@Override
	protected void onRelease() {
		References.cleanup(this.fixRpcDataSychronizationEventService);
	}
	
	/**
	 * Static, so it holds no reference to the outer object. Its lifetime follows its own reference
	 * count.
	 */
	private static final class AdapterImpl extends BaseReferenceCountedObject implements RpcDataSychronizationEventService.Adapter<ConditionStatusList> {
		
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);
		
		/**
		 * Retained in the constructor and released in onRelease, which keeps the backend service
		 * alive at least as long as this adapter.
		 */
		private final ConditionsStatusBackendSelectionService fixBackendConditionsStatusService;
		
		public AdapterImpl(ConditionsStatusBackendSelectionService backendConditionsStatusService) {
			super(AdapterImpl.SORT);
			PbArguments.checkNotNull(backendConditionsStatusService, "backendConditionsStatusService");
			this.fixBackendConditionsStatusService = References.retain(backendConditionsStatusService);
		}
		
		/**
		 * The two signalable methods and getValue only forward to the backend service, which
		 * itself locks and checks for release.
		 */
		@Override
		public void addValueUpdatedSignalable(Signalable signalable) {
			this.fixBackendConditionsStatusService.addValueUpdatedSignalable(signalable);
		}
		
		@Override
		public void removeValueUpdatedSignalable(Signalable signalable) {
			this.fixBackendConditionsStatusService.removeValueUpdatedSignalable(signalable);
		}
		
		@Override
		public PbOptional<ConditionStatusList> getValue() {
			return this.fixBackendConditionsStatusService.getValue();
		}
		
		/**
		 * Tracing is supported, so toTraceStore may be asked for the trace form of a present
		 * value.
		 */
		@Override
		public boolean isToTraceStoreSupported() {
			return true;
		}
		
		/**
		 * A null value is rejected, and the list's own store serves as its trace form.
		 */
		@Override
		public PbStore toTraceStore(ConditionStatusList value) {
			PbArguments.checkNotNull(value, "value");
			return value.store();
		}
		
		/**
		 * No response form is offered. toResponseStore matches this by throwing
		 * UnsupportedOperationException on every call.
		 */
		@Override
		public boolean isToResponseStoreSupported() {
			return false;
		}
		
		@Override
		public PbStore toResponseStore(PbOptional<ConditionStatusList> value) {
			throw new UnsupportedOperationException();
		}
		
		/**
		 * Null permissions are rejected. Otherwise the result is true only when the user interface
		 * privilege is ACCESS and the monitoring mode is READ_ACCESS or READ_WRITE_ACCESS. For
		 * example, ACCESS with READ_WRITE_ACCESS gives true, while any other user interface value
		 * gives false whatever the monitoring mode.
		 */
		@Override
		public boolean sendEvents(Permissions permissions) {
			PbArguments.checkNotNull(permissions, "permissions");
			return permissions.getUserInterface() == AccessPrivilege.ACCESS && (permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_ACCESS || permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_WRITE_ACCESS);
		}
		
		/**
		 * Balances the retain taken in the constructor.
		 */
		@Override
		protected void onRelease() {
			References.cleanup(this.fixBackendConditionsStatusService);
		}
		
	}
	
}
