/*
 * Publishes the certificate status list to an RPC client session as the
 * ANYNODEFE_CERTIFICATES_STATUS_UPDATED event. An RpcDataSychronizationEventService does the
 * sending. It is given the session, a user data signaler and a private adapter. The adapter reads
 * values and change signals from a CertificatesStatusBackendSelectionService, turns a value into a
 * store for tracing, and decides from the user's permissions whether events may be sent. The
 * adapter keeps its own reference to that backend service until it is released. Public methods
 * lock isMonitor, check for release and delegate to the synchronization service, which onRelease
 * cleans up.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.monitor.status.MonitorCertificateStatusList;
import de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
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

public final class CertificatesStatusRpcEventService extends BaseReferenceCountedObject {
	
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, CertificatesStatusRpcEventService.class);
	
	/**
	 * The event name under which certificate status updates go out on the client session.
	 */
	private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_CERTIFICATES_STATUS_UPDATED");
	
	public static CertificatesStatusRpcEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, CertificatesStatusBackendSelectionService backendCertificatesStatusService) {
		return CertificatesStatusRpcEventService.newInstance(eventTransferSession, signaler, backendCertificatesStatusService, PbOptional.empty());
	}
	
	public static CertificatesStatusRpcEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, CertificatesStatusBackendSelectionService backendCertificatesStatusService, TraceAnchorFactory anchorFactory) {
		return CertificatesStatusRpcEventService.newInstance(eventTransferSession, signaler, backendCertificatesStatusService, PbOptional.of(anchorFactory));
	}
	
	public static CertificatesStatusRpcEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, CertificatesStatusBackendSelectionService backendCertificatesStatusService, PbOptional<TraceAnchorFactory> anchorFactory) {
		return new CertificatesStatusRpcEventService(eventTransferSession, signaler, backendCertificatesStatusService, anchorFactory);
	}
	
	private final RpcDataSychronizationEventService<MonitorCertificateStatusList> fixRpcDataSychronizationEventService;
	
	private CertificatesStatusRpcEventService(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, CertificatesStatusBackendSelectionService backendCertificatesStatusService, PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		// The new adapter starts with one reference, which belongs to this constructor.
		final AdapterImpl adapterImpl = new AdapterImpl(backendCertificatesStatusService);
		try {
			this.fixRpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(CertificatesStatusRpcEventService.class, adapterImpl, CertificatesStatusRpcEventService.UPDATED_EVENT, eventTransferSession, signaler, anchorFactory);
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
	private static final class AdapterImpl extends BaseReferenceCountedObject implements RpcDataSychronizationEventService.Adapter<MonitorCertificateStatusList> {
		
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);
		
		/**
		 * Retained in the constructor and released in onRelease, which keeps the backend service
		 * alive at least as long as this adapter.
		 */
		private final CertificatesStatusBackendSelectionService fixBackendCertificatesStatusService;
		
		public AdapterImpl(CertificatesStatusBackendSelectionService backendCertificatesStatusService) {
			super(AdapterImpl.SORT);
			PbArguments.checkNotNull(backendCertificatesStatusService, "backendCertificatesStatusService");
			this.fixBackendCertificatesStatusService = References.retain(backendCertificatesStatusService);
		}
		
		/**
		 * The two signalable methods and getValue only forward to the backend service, which
		 * itself locks and checks for release.
		 */
		@Override
		public void addValueUpdatedSignalable(Signalable signalable) {
			this.fixBackendCertificatesStatusService.addValueUpdatedSignalable(signalable);
		}
		
		@Override
		public void removeValueUpdatedSignalable(Signalable signalable) {
			this.fixBackendCertificatesStatusService.removeValueUpdatedSignalable(signalable);
		}
		
		@Override
		public PbOptional<MonitorCertificateStatusList> getValue() {
			return this.fixBackendCertificatesStatusService.getValue();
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
		public PbStore toTraceStore(MonitorCertificateStatusList value) {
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
		public PbStore toResponseStore(PbOptional<MonitorCertificateStatusList> value) {
			throw new UnsupportedOperationException();
		}
		
		/**
		 * Null permissions are rejected. Otherwise the result is true only when the user interface
		 * privilege is ACCESS and the monitoring mode is READ_ACCESS or READ_WRITE_ACCESS. For
		 * example, ACCESS with READ_ACCESS gives true, while any other user interface value gives
		 * false whatever the monitoring mode.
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
			References.cleanup(this.fixBackendCertificatesStatusService);
		}
		
	}
	
}
