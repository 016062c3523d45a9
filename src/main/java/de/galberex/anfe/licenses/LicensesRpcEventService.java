/*
 * Publishes the license overall status to an RPC client session as events named UPDATED_EVENT. A
 * RpcDataSychronizationEventService does the work, fed by a reference-counted adapter that retains
 * a LicensesBackendSelectionService and reads values from it. The constructor hands the adapter to
 * the synchronization service and then drops its own reference in a finally block. The public
 * methods lock the monitor, check that the object is not released, and forward to the
 * synchronization service, which onRelease cleans up. The adapter also decides from permissions
 * whether a session gets events and serializes values for tracing only.
 */
package de.galberex.anfe.licenses;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.community_license_updater.LicenseOverallStatus;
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

public final class LicensesRpcEventService extends BaseReferenceCountedObject {

	//
	// instance
	//

	public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LicensesRpcEventService.class);

	/**
	 * One event name shared by all instances, passed to the synchronization service at
	 * construction.
	 */
	private final static RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_LICENSE_OVERALL_STATUS_UPDATED");

	public static LicensesRpcEventService newInstance(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler, //
			final LicensesBackendSelectionService backendSelectionService) {

		return newInstance(eventTransferSession, signaler, //
				backendSelectionService, //
				PbOptional.<TraceAnchorFactory> empty());
	}

	public static LicensesRpcEventService newInstance(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler, //
			final LicensesBackendSelectionService backendSelectionService, //
			final TraceAnchorFactory anchorFactory) {

		return newInstance(eventTransferSession, signaler, //
				backendSelectionService, //
				PbOptional.of(anchorFactory));
	}

	public static LicensesRpcEventService newInstance(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler, //
			final LicensesBackendSelectionService backendSelectionService, //
			final PbOptional<TraceAnchorFactory> anchorFactory) {

		return new LicensesRpcEventService(eventTransferSession, signaler, //
				backendSelectionService, anchorFactory);
	}

	private final RpcDataSychronizationEventService<LicenseOverallStatus> rpcDataSychronizationEventService;

	private LicensesRpcEventService(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler, //
			final LicensesBackendSelectionService backendSelectionService, final PbOptional<TraceAnchorFactory> anchorFactory) {

		super(SORT);
		// The finally block drops the constructor's reference whether or not newInstance succeeds,
		// so the adapter is not leaked when creation throws.
		final AdapterImpl adapterImpl = new AdapterImpl(backendSelectionService);
		try {
			rpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(LicensesRpcEventService.class, adapterImpl, //
					UPDATED_EVENT, eventTransferSession, signaler, anchorFactory);

		} finally {
			References.cleanup(adapterImpl);
		}
	}

	/**
	 * As elsewhere, the null check comes before the release check.
	 */
	public void completeAnchor(final TraceAnchorFactory anchorFactory) {

		// Arguments
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		synchronized (isMonitor) {
			checkReleased();

			rpcDataSychronizationEventService.completeAnchor(anchorFactory);
		}
	}

	/**
	 * Reports the synchronization service's flag; the adapter's sendEvents is a separate
	 * per-permission test given to the same service.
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

	//
	// BaseReferenceCountedObject
	//

	@Override
	protected void onRelease() {

		References.cleanup(rpcDataSychronizationEventService);
	}

	//
	// RpcDataSychronizationEventService.Adapter<LicenseOverallStatus>
	//

	private static final class AdapterImpl extends BaseReferenceCountedObject implements RpcDataSychronizationEventService.Adapter<LicenseOverallStatus> {

		//
		// instance
		//

		public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);

		/**
		 * Retained in the constructor and released in onRelease, so the selection service stays
		 * usable for as long as this adapter lives.
		 */
		private final LicensesBackendSelectionService backendSelectionService;

		public AdapterImpl(final LicensesBackendSelectionService backendSelectionService //
		) {

			super(SORT);

			// Arguments
			PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");

			// The retain happens only after the null check, so a null argument throws without
			// taking a reference.
			this.backendSelectionService = References.retain(backendSelectionService);
		}

		@Override
		public void addValueUpdatedSignalable(final Signalable signalable) {

			// The value methods forward with no locking here; the selection service takes its own
			// monitor and throws once it has been released.
			backendSelectionService.addValueUpdatedSignalable(signalable);
		}

		@Override
		public void removeValueUpdatedSignalable(final Signalable signalable) {

			backendSelectionService.removeValueUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<LicenseOverallStatus> getValue() {

			return backendSelectionService.getValue();
		}

		@Override
		public boolean isToTraceStoreSupported() {

			// Tracing is supported, and toTraceStore serializes a status with its own store
			// method.
			return true;
		}

		@Override
		public PbStore toTraceStore(final LicenseOverallStatus value) {

			// Arguments
			PbArguments.checkNotNull(value, "value");

			return value.store();
		}

		@Override
		public boolean isToResponseStoreSupported() {

			// Responses are not built from this value, so toResponseStore throws
			// UnsupportedOperationException if it is called anyway.
			return false;
		}

		@Override
		public PbStore toResponseStore(final PbOptional<LicenseOverallStatus> value) {

			throw new UnsupportedOperationException();
		}

		@Override
		public boolean sendEvents(final Permissions permissions) {

			// Arguments
			PbArguments.checkNotNull(permissions, "permissions");

			// Events go only to sessions whose user-interface privilege equals ACCESS; any other
			// AccessPrivilege value suppresses them.
			return permissions.getUserInterface() == AccessPrivilege.ACCESS;
		}

		//
		// BaseReferenceCountedObject
		//

		@Override
		protected void onRelease() {

			// Balances the retain taken in the constructor.
			References.cleanup(backendSelectionService);
		}
	}
}
