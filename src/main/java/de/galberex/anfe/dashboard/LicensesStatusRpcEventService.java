/*
 * Publishes license status changes to one RPC client session as update events. A
 * RpcDataSychronizationEventService is built from the session, the user-data signaler, a fixed
 * event name and an adapter over LicensesStatusBackendSelectionService. The adapter supplies the
 * current value, subscribes to its changes, turns a value into a trace store and decides from a
 * user's permissions whether events are sent. Public methods lock isMonitor, fail after release
 * and forward to the event service, which this object owns and releases in onRelease.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.monitor.status.MonitorLicenseStatusList;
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

public final class LicensesStatusRpcEventService extends BaseReferenceCountedObject {

	public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, LicensesStatusRpcEventService.class);

	/**
	 * Name of the event used for every license status update sent by this service.
	 */
	private final static RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_LICENSES_STATUS_UPDATED");

	public final static LicensesStatusRpcEventService newInstance(
			RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler,
			LicensesStatusBackendSelectionService backendLicensesStatusService) {
		return newInstance(eventTransferSession, signaler, backendLicensesStatusService,
				PbOptional.<TraceAnchorFactory>empty());
	}

	public final static LicensesStatusRpcEventService newInstance(
			RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler,
			LicensesStatusBackendSelectionService backendLicensesStatusService,
			TraceAnchorFactory anchorFactory) {
		return newInstance(eventTransferSession, signaler, backendLicensesStatusService, PbOptional.of(anchorFactory));
	}

	public final static LicensesStatusRpcEventService newInstance(
			RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler,
			LicensesStatusBackendSelectionService backendLicensesStatusService,
			PbOptional<TraceAnchorFactory> anchorFactory) {
		return new LicensesStatusRpcEventService(
				eventTransferSession, signaler, backendLicensesStatusService, anchorFactory);
	}

	private final RpcDataSychronizationEventService<MonitorLicenseStatusList>
			rpcDataSychronizationEventService;

	private LicensesStatusRpcEventService(
			RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler,
			LicensesStatusBackendSelectionService backendLicensesStatusService,
			PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		AdapterImpl adapter = new AdapterImpl(backendLicensesStatusService);
		// The try/finally drops the constructor's local reference to the adapter whether or not
		// creation succeeds; if newInstance throws, this cleanup is the only release of the
		// adapter, which then lets go of the selection service it retained.
		try {
			this.rpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(
					LicensesStatusRpcEventService.class, adapter, UPDATED_EVENT, eventTransferSession,
					signaler, anchorFactory);
		} finally {
			References.cleanup(adapter);
		}
	}

	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		synchronized (isMonitor) {
			checkReleased();
			rpcDataSychronizationEventService.completeAnchor(anchorFactory);
		}
	}

	/**
	 * Reports whether the owned event service currently has update events switched on.
	 */
	public boolean isValueUpdatedEventEnabled() {
		synchronized (isMonitor) {
			checkReleased();
			return rpcDataSychronizationEventService.isValueUpdatedEventEnabled();
		}
	}

	/**
	 * Switches update events on or off in the owned event service.
	 */
	public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled) {
		synchronized (isMonitor) {
			checkReleased();
			rpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
		}
	}

	@Override
	protected void onRelease() {
		References.cleanup(rpcDataSychronizationEventService);
	}


	/**
	 * Static and reference counted, so its lifetime is separate from the outer service; it holds
	 * its own retained reference to the selection service.
	 */
	private final static class AdapterImpl
			extends BaseReferenceCountedObject
			implements RpcDataSychronizationEventService.Adapter<MonitorLicenseStatusList> {

		public final static ReferenceCountedObjectSort SORT =
				ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);

		private final LicensesStatusBackendSelectionService backendLicensesStatusService;

		public AdapterImpl(LicensesStatusBackendSelectionService backendLicensesStatusService) {
			super(SORT);
			PbArguments.checkNotNull(backendLicensesStatusService, "backendLicensesStatusService");
			// Retained here and released in onRelease, keeping the selection service alive while
			// the event service uses this adapter.
			this.backendLicensesStatusService = References.retain(backendLicensesStatusService);
		}

		@Override
		public void addValueUpdatedSignalable(Signalable signalable) {
			// No lock is taken here; the selection service locks and checks release itself.
			backendLicensesStatusService.addValueUpdatedSignalable(signalable);
		}

		@Override
		public void removeValueUpdatedSignalable(Signalable signalable) {
			backendLicensesStatusService.removeValueUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<MonitorLicenseStatusList> getValue() {
			return backendLicensesStatusService.getValue();
		}

		@Override
		public boolean isToTraceStoreSupported() {
			// Trace stores are supported and built from the value's own store.
			return true;
		}

		@Override
		public PbStore toTraceStore(MonitorLicenseStatusList value) {
			PbArguments.checkNotNull(value, "value");
			return value.store();
		}

		@Override
		public boolean isToResponseStoreSupported() {
			// Response stores are not supported; toResponseStore throws if called.
			return false;
		}

		@Override
		public PbStore toResponseStore(PbOptional<MonitorLicenseStatusList> value) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean sendEvents(Permissions permissions) {
			PbArguments.checkNotNull(permissions, "permissions");
			// Events go only to users with user-interface access and monitoring read or read-write
			// access; for example ACCESS with READ_ACCESS gives true, while ACCESS with any other
			// monitoring mode, or any user-interface privilege other than ACCESS, gives false.
			return permissions.getUserInterface() == AccessPrivilege.ACCESS
					&& (permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_ACCESS
					|| permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_WRITE_ACCESS);
		}

		@Override
		protected void onRelease() {
			// Drops the reference taken in the constructor.
			References.cleanup(backendLicensesStatusService);
		}
	}
}
