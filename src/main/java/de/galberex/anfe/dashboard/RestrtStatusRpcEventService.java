/*
 * Sends MonitorRestrtStatusList updates from a RestrtStatusBackendSelectionService to one RPC
 * client session under the UPDATED_EVENT name. An RpcDataSychronizationEventService does the
 * sending. A private adapter gives it the current value, forwards its signalable subscriptions to
 * the status service, turns a value into a trace store and checks the user's permissions before
 * events are sent. Each public method locks the monitor, checks release state and delegates.
 * Sending can be switched on and off with setValueUpdatedEventEnabled.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.monitor.status.MonitorRestrtStatusList;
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
 * Sends {@link MonitorRestrtStatusList} RPC events from backend services.
 */
public final class RestrtStatusRpcEventService extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, RestrtStatusRpcEventService.class);

	/**
	 * Event name handed to the synchronization service for the update events it sends.
	 */
	private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_RESTRT_STATUS_UPDATED");

	/** {@link RpcDataSychronizationEventService} managing the service data. */
	private final RpcDataSychronizationEventService<MonitorRestrtStatusList> fixRpcDataSychronizationEventService;

	public static RestrtStatusRpcEventService newInstance(final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler, final RestrtStatusBackendSelectionService restrtStatusService) {
		return newInstance(eventTransferSession, signaler, restrtStatusService, PbOptional.empty());
	}

	public static RestrtStatusRpcEventService newInstance(final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler, final RestrtStatusBackendSelectionService restrtStatusService,
			final TraceAnchorFactory anchorFactory) {
		return newInstance(eventTransferSession, signaler, restrtStatusService, PbOptional.of(anchorFactory));
	}

	public static RestrtStatusRpcEventService newInstance(final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler, final RestrtStatusBackendSelectionService restrtStatusService,
			final PbOptional<TraceAnchorFactory> anchorFactory) {
		return new RestrtStatusRpcEventService(eventTransferSession, signaler, restrtStatusService, anchorFactory);
	}

	private RestrtStatusRpcEventService(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler,
			final RestrtStatusBackendSelectionService restrtStatusService, final PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		// The resource warning is suppressed because the adapter is released explicitly in the
		// finally block rather than by try-with-resources.
		@SuppressWarnings("resource")
		final AdapterImpl adapterImpl = new AdapterImpl(restrtStatusService);
		// The constructor owns one reference to the adapter, and the finally block drops it
		// whether or not creation succeeds. On success the adapter lives on only through the
		// synchronization service. On failure it is released, which in turn releases the status
		// service it retained.
		try {
			this.fixRpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(
					RestrtStatusRpcEventService.class, adapterImpl, UPDATED_EVENT, eventTransferSession, signaler, anchorFactory);
		} finally {
			References.cleanup(adapterImpl);
		}
	}

	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		// Null is rejected before locking; the factory is then passed on to the synchronization
		// service.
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
	 * Turns sending of update events on or off; the switch itself lives in the synchronization
	 * service.
	 */
	public void setValueUpdatedEventEnabled(final boolean valueUpdatedEventEnabled) {
		synchronized (isMonitor) {
			checkReleased();
			this.fixRpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
		}
	}

	@Override
	protected void onRelease() {
		// This is the only cleanup here, since the constructor kept no reference to the adapter;
		// the adapter and its retained status service are released through the synchronization
		// service.
		References.cleanup(this.fixRpcDataSychronizationEventService);
	}

	/**
	 * Reference counted, unlike the backend selection adapters, because it holds a retained status
	 * service that must be dropped when it is released.
	 */
	private static final class AdapterImpl extends BaseReferenceCountedObject implements RpcDataSychronizationEventService.Adapter<MonitorRestrtStatusList> {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, AdapterImpl.class);

		/** {@link RestrtStatusBackendSelectionService} to be used. Must not be null. */
		private final RestrtStatusBackendSelectionService fixRestrtStatusService;

		public AdapterImpl(final RestrtStatusBackendSelectionService restrtStatusService) {
			super(SORT);
			PbArguments.checkNotNull(restrtStatusService, "restrtStatusService");
			// Retained so the status service stays alive as long as this adapter does; onRelease
			// balances it with cleanup.
			this.fixRestrtStatusService = References.retain(restrtStatusService);
		}

		@Override
		public void addValueUpdatedSignalable(final Signalable signalable) {
			this.fixRestrtStatusService.addValueUpdatedSignalable(signalable);
		}

		@Override
		public void removeValueUpdatedSignalable(final Signalable signalable) {
			this.fixRestrtStatusService.removeValueUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<MonitorRestrtStatusList> getValue() {
			return this.fixRestrtStatusService.getValue();
		}

		@Override
		public boolean isToTraceStoreSupported() {
			return true;
		}

		@Override
		public PbStore toTraceStore(final MonitorRestrtStatusList value) {
			PbArguments.checkNotNull(value, "value");
			return value.store();
		}

		@Override
		public boolean isToResponseStoreSupported() {
			return false;
		}

		@Override
		public PbStore toResponseStore(final PbOptional<MonitorRestrtStatusList> value) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean sendEvents(final Permissions permissions) {
			// Events go to a user only with ACCESS to the user interface and READ_ACCESS or
			// READ_WRITE_ACCESS monitoring mode. For example, ACCESS with READ_ACCESS gives true.
			// ACCESS with any other monitoring mode gives false, as does any user-interface
			// privilege other than ACCESS.
			PbArguments.checkNotNull(permissions, "permissions");
			return permissions.getUserInterface() == AccessPrivilege.ACCESS
					&& (permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_ACCESS
							|| permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_WRITE_ACCESS);
		}

		@Override
		protected void onRelease() {
			References.cleanup(this.fixRestrtStatusService);
		}

	}

}
