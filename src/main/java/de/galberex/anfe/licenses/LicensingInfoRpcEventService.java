/*
 * Sends licensing info updates for one RPC client session by wrapping a
 * RpcDataSychronizationEventService, whose adapter reads the value from a
 * LicensingInfoBackendSelectionService. The adapter holds its own reference to the selection
 * service and forwards signalable registration and value reads to it. Each public method takes the
 * monitor, checks release and then delegates to the synchronization service, which onRelease
 * cleans up. The adapter also decides per session whether events are sent, and it supplies a trace
 * form but no response form for values.
 */
package de.galberex.anfe.licenses;

import de.galberex.anfe.AnynodefeModule;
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
import de.galberex.xzwo.lic.system.LicSystemLicencingInfo;

/**
 * Pushes licensing info changes of the selected backend to one RPC client session. Sending is
 * limited to users with user interface access.
 */
public final class LicensingInfoRpcEventService extends BaseReferenceCountedObject {

	//
	// instance
	//

	public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LicensingInfoRpcEventService.class);

	/**
	 * The event name identifies this update on the wire and must match what clients subscribe to.
	 */
	private final static RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_LICENSING_INFO_UPDATED");

	public static LicensingInfoRpcEventService newInstance(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler, //
			final LicensingInfoBackendSelectionService licensingInfoBackendSelectionService) {

		// Passing an empty anchor factory lets this overload reach the same constructor as the
		// others.
		return newInstance(eventTransferSession, signaler, //
				licensingInfoBackendSelectionService, //
				PbOptional.<TraceAnchorFactory> empty());
	}

	public static LicensingInfoRpcEventService newInstance(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler, //
			final LicensingInfoBackendSelectionService licensingInfoBackendSelectionService, //
			final TraceAnchorFactory anchorFactory) {

		// Wraps the factory in an optional so that every overload ends in the single constructor.
		return newInstance(eventTransferSession, signaler, //
				licensingInfoBackendSelectionService, //
				PbOptional.of(anchorFactory));
	}

	public static LicensingInfoRpcEventService newInstance(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler, //
			final LicensingInfoBackendSelectionService licensingInfoBackendSelectionService, //
			final PbOptional<TraceAnchorFactory> anchorFactory) {

		return new LicensingInfoRpcEventService(eventTransferSession, signaler, //
				licensingInfoBackendSelectionService, //
				anchorFactory);
	}

	/**
	 * Created once in the constructor and released only in onRelease, so it stays in use for this
	 * object's whole life.
	 */
	private final RpcDataSychronizationEventService<LicSystemLicencingInfo> rpcDataSychronizationEventService;

	private LicensingInfoRpcEventService(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler, //
			final LicensingInfoBackendSelectionService licensingInfoBackendSelectionService, final PbOptional<TraceAnchorFactory> anchorFactory) {

		super(SORT);
		// The local reference to the adapter is always dropped in finally. The synchronization
		// service keeps its own reference on success, and on failure this cleanup also releases
		// the retained selection service.
		final AdapterImpl adapterImpl = new AdapterImpl(licensingInfoBackendSelectionService);
		try {
			rpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(LicensingInfoRpcEventService.class, adapterImpl, //
					UPDATED_EVENT, eventTransferSession, signaler, anchorFactory);

		} finally {
			References.cleanup(adapterImpl);
		}
	}

	public void completeAnchor(final TraceAnchorFactory anchorFactory) {

		// Arguments
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// Taking the monitor before checkReleased means no call can reach the synchronization
		// service after onRelease has cleaned it up.
		synchronized (isMonitor) {
			checkReleased();

			rpcDataSychronizationEventService.completeAnchor(anchorFactory);
		}
	}

	public boolean isValueUpdatedEventEnabled() {

		synchronized (isMonitor) {
			checkReleased();

			// The flag lives in the synchronization service, and this class keeps no copy of it.
			return rpcDataSychronizationEventService.isValueUpdatedEventEnabled();
		}
	}

	public void setValueUpdatedEventEnabled(final boolean valueUpdatedEventEnabled) {

		synchronized (isMonitor) {
			checkReleased();

			// Only forwards the setting. What enabling or disabling changes is decided by the
			// synchronization service.
			rpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
		}
	}

	//
	// BaseReferenceCountedObject
	//

	@Override
	protected void onRelease() {

		// Only the synchronization service is released here. The adapter is not cleaned up
		// directly because the constructor already dropped this object's reference to it.
		References.cleanup(rpcDataSychronizationEventService);
	}

	//
	// RpcDataSychronizationEventService.Adapter<LicSystemLicencingInfo>
	//

	private static final class AdapterImpl extends BaseReferenceCountedObject implements RpcDataSychronizationEventService.Adapter<LicSystemLicencingInfo> {

		//
		// instance
		//

		public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);

		/**
		 * This is the adapter's only data source. It is retained in the constructor and released
		 * in onRelease.
		 */
		private final LicensingInfoBackendSelectionService licensingInfoBackendSelectionService;

		public AdapterImpl(final LicensingInfoBackendSelectionService licensingInfoBackendSelectionService //
		) {

			super(SORT);

			// Arguments
			PbArguments.checkNotNull(licensingInfoBackendSelectionService, "licensingInfoBackendSelectionService");

			// This retain is balanced by the cleanup in onRelease.
			this.licensingInfoBackendSelectionService = References.retain(licensingInfoBackendSelectionService);
		}

		@Override
		public void addValueUpdatedSignalable(final Signalable signalable) {

			// Registration goes to the selection service, so a signalable added here must be
			// removed through the same service.
			licensingInfoBackendSelectionService.addValueUpdatedSignalable(signalable);
		}

		@Override
		public void removeValueUpdatedSignalable(final Signalable signalable) {

			licensingInfoBackendSelectionService.removeValueUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<LicSystemLicencingInfo> getValue() {

			// Empty when the selected backend has no module status yet, as the selection service's
			// own adapter computes. Otherwise it holds only the licensing info part of that
			// status.
			return licensingInfoBackendSelectionService.getValue();
		}

		@Override
		public boolean isToTraceStoreSupported() {

			// Values are traced using their store form.
			return true;
		}

		@Override
		public PbStore toTraceStore(final LicSystemLicencingInfo value) {

			// Arguments
			PbArguments.checkNotNull(value, "value");

			// The trace form is the value's own store, with no other conversion.
			return value.store();
		}

		@Override
		public boolean isToResponseStoreSupported() {

			// No response store is produced, so toResponseStore always throws and must only be
			// called when support is reported.
			return false;
		}

		@Override
		public PbStore toResponseStore(final PbOptional<LicSystemLicencingInfo> value) {

			// Throws for any input, including an empty optional, because response stores are
			// reported as unsupported.
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean sendEvents(final Permissions permissions) {

			// Arguments
			PbArguments.checkNotNull(permissions, "permissions");

			// Only the ACCESS privilege on the user interface enables events for a session.
			return permissions.getUserInterface() == AccessPrivilege.ACCESS;
		}

		//
		// BaseReferenceCountedObject
		//

		@Override
		protected void onRelease() {

			// Drops the reference taken in the constructor. If the constructor of the outer
			// service fails, this runs through the cleanup in its finally block.
			References.cleanup(licensingInfoBackendSelectionService);
		}
	}
}
