/*
 * Sends MonitorRequestRouterStatusList updates from a SipProxyStatusBackendSelectionService to one
 * RPC client session under its own event name. An RpcDataSychronizationEventService does the
 * sending. A private reference-counted adapter supplies the current value, passes signalable
 * subscriptions on to the status service, converts values into trace stores and checks user
 * permissions before events go out. Each public method holds the monitor, checks release state and
 * delegates.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.monitor.status.MonitorRequestRouterStatusList;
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

/**
 * Sends {@link MonitorRequestRouterStatusList} RPC events from backend services.
 */
public final class SipProxyStatusRpcEventService extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, SipProxyStatusRpcEventService.class);

	/**
	 * Event name given to the synchronization service for the updates it sends to the session.
	 */
	private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_SIP_PROXY_STATUS_UPDATED");

	/** {@link RpcDataSychronizationEventService} managing the service data. */
	private final RpcDataSychronizationEventService<MonitorRequestRouterStatusList> fixRpcDataSychronizationEventService;

	public static SipProxyStatusRpcEventService newInstance(final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler, final SipProxyStatusBackendSelectionService restrtStatusService) {
		return newInstance(eventTransferSession, signaler, restrtStatusService, PbOptional.empty());
	}

	public static SipProxyStatusRpcEventService newInstance(final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler, final SipProxyStatusBackendSelectionService restrtStatusService,
			final TraceAnchorFactory anchorFactory) {
		return newInstance(eventTransferSession, signaler, restrtStatusService, PbOptional.of(anchorFactory));
	}

	public static SipProxyStatusRpcEventService newInstance(final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler, final SipProxyStatusBackendSelectionService restrtStatusService,
			final PbOptional<TraceAnchorFactory> anchorFactory) {
		return new SipProxyStatusRpcEventService(eventTransferSession, signaler, restrtStatusService, anchorFactory);
	}

	private SipProxyStatusRpcEventService(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler,
			final SipProxyStatusBackendSelectionService restrtStatusService, final PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		// Suppressed because the adapter's reference is dropped by hand in the finally block
		// rather than by try-with-resources.
		@SuppressWarnings("resource")
		final AdapterImpl adapterImpl = new AdapterImpl(restrtStatusService);
		// Whatever newInstance does, the constructor's own reference to the adapter is dropped
		// here. After success the adapter stays alive only through the synchronization service.
		// After a failure, its release also releases the retained status service.
		try {
			this.fixRpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(
					SipProxyStatusRpcEventService.class, adapterImpl, UPDATED_EVENT, eventTransferSession, signaler, anchorFactory);
		} finally {
			References.cleanup(adapterImpl);
		}
	}

	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		// Null is rejected before the lock is taken; the factory is then passed on to the
		// synchronization service.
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
	 * Only flips the synchronization service's switch for sending update events; subscriptions
	 * made through the adapter are not touched here.
	 */
	public void setValueUpdatedEventEnabled(final boolean valueUpdatedEventEnabled) {
		synchronized (isMonitor) {
			checkReleased();
			this.fixRpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
		}
	}

	@Override
	protected void onRelease() {
		// This object's only cleanup; the adapter, and through it the retained status service, go
		// when the synchronization service lets go of the adapter.
		References.cleanup(this.fixRpcDataSychronizationEventService);
	}

	/**
	 * Reference counted so that the status service it retains is released together with it.
	 */
	private static final class AdapterImpl extends BaseReferenceCountedObject implements RpcDataSychronizationEventService.Adapter<MonitorRequestRouterStatusList> {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, AdapterImpl.class);

		/** {@link SipProxyStatusBackendSelectionService} to be used. Must not be null. */
		private final SipProxyStatusBackendSelectionService fixSipProxyStatusService;

		public AdapterImpl(final SipProxyStatusBackendSelectionService restrtStatusService) {
			super(SORT);
			PbArguments.checkNotNull(restrtStatusService, "restrtStatusService");
			// Retained here and balanced by cleanup in onRelease, so the status service stays
			// alive while this adapter does.
			this.fixSipProxyStatusService = References.retain(restrtStatusService);
		}

		@Override
		public void addValueUpdatedSignalable(final Signalable signalable) {
			this.fixSipProxyStatusService.addValueUpdatedSignalable(signalable);
		}

		@Override
		public void removeValueUpdatedSignalable(final Signalable signalable) {
			this.fixSipProxyStatusService.removeValueUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<MonitorRequestRouterStatusList> getValue() {
			return this.fixSipProxyStatusService.getValue();
		}

		@Override
		public boolean isToTraceStoreSupported() {
			return true;
		}

		@Override
		public PbStore toTraceStore(final MonitorRequestRouterStatusList value) {
			// Rejects null and uses the list's own store as the trace form of the value.
			PbArguments.checkNotNull(value, "value");
			return value.store();
		}

		@Override
		public boolean isToResponseStoreSupported() {
			// Returns false to match toResponseStore, which throws UnsupportedOperationException.
			return false;
		}

		@Override
		public PbStore toResponseStore(final PbOptional<MonitorRequestRouterStatusList> value) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean sendEvents(final Permissions permissions) {
			// Sends only to users with ACCESS to the user interface and monitoring mode
			// READ_ACCESS or READ_WRITE_ACCESS. READ_WRITE_ACCESS together with ACCESS yields
			// true. The same monitoring mode with any other user-interface privilege yields false.
			PbArguments.checkNotNull(permissions, "permissions");
			return permissions.getUserInterface() == AccessPrivilege.ACCESS
					&& (permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_ACCESS
							|| permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_WRITE_ACCESS);
		}

		@Override
		protected void onRelease() {
			References.cleanup(this.fixSipProxyStatusService);
		}

	}

}
