package de.galberex.anfe.admn.shutdown;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc_data_synchronization.RpcBackendDataSychronizationEventServiceTemplate;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Sends the update event to a client session whenever the shutdown backend selection service
 * reports a changed value.
 */
public final class ShutdownRpcEventService extends RpcBackendDataSychronizationEventServiceTemplate<ShutdownAction> {

	// Instantiation ***************************************************************************************************************

	/**
	 * New instance.
	 * 
	 * @param eventTransferSession
	 *            The event transfer session. Must not be null.
	 * @param signaler
	 *            The user data updated signaler. Must not be null.
	 * @param backendSelectionService
	 *            The backend selection service. Must not be null.
	 * @param shutdownService
	 *            The ShutdownBackendSelectionService object. Must not be null. Will be retained.
	 * @param anchorFactory
	 *            The anchor factory. Must not be null.
	 * @return The ShutdownRpcEventService object. Must not be null. Must be released when it is no longer needed.
	 */
	public static ShutdownRpcEventService newInstance(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler,
			final BackendSelectionService backendSelectionService, final ShutdownBackendSelectionService shutdownService, final TraceAnchorFactory anchorFactory) {

		// The wrapper retains imp itself, so the creation reference is dropped in finally. If the
		// constructor throws, this also cleans up imp.
		final ShutdownRpcEventService.Imp imp = new Imp(eventTransferSession, signaler, backendSelectionService, shutdownService, anchorFactory);

		try {
			return new ShutdownRpcEventService(imp);
		}

		finally {
			References.cleanup(imp);
		}
	}

	/**
	 * ReferenceCountedObject sort.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ShutdownRpcEventService.class);

	// The constructor
	private ShutdownRpcEventService(final ShutdownRpcEventService.Imp imp) {

		super(SORT, imp);
	}

	// The implementation class.
	private static final class Imp extends RpcBackendDataSychronizationEventServiceTemplate.Imp<ShutdownAction> {

		/**
		 * ReferenceCountedObject sort.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * The event name clients subscribe to; renaming it breaks any client listening for
		 * shutdown action updates.
		 */
		private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_SHUTDOWN_ACTION_UPDATED");

		// The constructor
		protected Imp(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler,
				final BackendSelectionService backendSelectionService, final ShutdownBackendSelectionService shutdownService,
				final TraceAnchorFactory anchorFactory) {

			// The base class is set up first, so that isTask exists before any signalable is
			// registered.
			super(SORT, ShutdownRpcEventService.class, UPDATED_EVENT, eventTransferSession, signaler, backendSelectionService, anchorFactory);

			// The shutdownService can not be null.
			PbArguments.checkNotNull(shutdownService, "shutdownService");

			// The shutdownService is retained.
			fixMaintenanceModeService = References.retain(shutdownService);
		}

		// From RpcBackendDataSychronizationEventServiceTemplate.Imp: Adds the needed Signalables to the implementation.
		@Override
		public void addBackendDataUpdatedSignalableImpl() {

			// Must stay paired with removeBackendDataUpdatedSignalableImpl using the same isTask
			// signalable, otherwise the registration is never removed.
			fixMaintenanceModeService.addValueUpdatedSignalable(isTask.asSignalable());
		}

		// From RpcBackendDataSychronizationEventServiceTemplate.Imp: Removes the needed Signalables from the implementation.
		@Override
		public void removeBackendDataUpdatedSignalableImpl() {

			fixMaintenanceModeService.removeValueUpdatedSignalable(isTask.asSignalable());
		}

		// From RpcBackendDataSychronizationEventServiceTemplate.Imp: Gets the current shutdown action.
		@Override
		public PbOptional<ShutdownAction> getDataImpl() {

			// An empty Optional means no shutdown action is currently available.
			return fixMaintenanceModeService.getValue();
		}

		// From the super class: Checks the permissions for sending events.
		@Override
		public boolean isSendingEventsAllowedImpl(final Permissions permissions) {

			PbArguments.checkNotNull(permissions, "permissions");

			// Only user interface access is required to receive events; administration access is
			// not checked here.
			return permissions.getUserInterface().includes(AccessPrivilege.ACCESS);
		}

		// Fix storage
		private final ShutdownBackendSelectionService fixMaintenanceModeService;

		// From RpcBackendDataSychronizationEventServiceTemplate.Imp: Releases retained managed objects.
		@Override
		protected void onReleaseImpl() {

			// The own reference is dropped before the base class releases its resources.
			References.cleanup(fixMaintenanceModeService);
			super.onReleaseImpl();
		}
	}
}
