/*
 * Sends update events about a system's network interface config table to one RPC client session.
 * The factory builds an Imp holding the session, signaler, backend selection and trace factory,
 * and wraps it in the service. Imp registers and unregisters a signalable with the current
 * backend's network interface configs and reads the current value from the same place. Each value
 * is traced in the same store form used for persistence, and events go out only when the
 * permissions allow them.
 */
package de.galberex.anfe.network_interface_configs;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc_data_synchronization.RpcBackendDataSychronizationEventServiceTemplate;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;

public final class NetworkInterfaceConfigsRpcEventService extends
		RpcBackendDataSychronizationEventServiceTemplate<NetworkInterfaceConfigTableSystemData> {

	/**
	 * Sort that tags the service as a reference-counted object of this module; Imp has its own
	 * sort.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, NetworkInterfaceConfigsRpcEventService.class);

	public static NetworkInterfaceConfigsRpcEventService newInstance(RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler, BackendSelectionService backendSelectionService,
			TraceAnchorFactory anchorFactory) {

		// The service takes its own reference to imp; the finally releases the local reference
		// even if construction throws.
		Imp imp = new Imp(eventTransferSession, signaler, backendSelectionService, anchorFactory);

		try {
			return new NetworkInterfaceConfigsRpcEventService(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private NetworkInterfaceConfigsRpcEventService(Imp imp) {
		super(SORT, imp);
	}

	private static final class Imp extends RpcBackendDataSychronizationEventServiceTemplate.Imp<NetworkInterfaceConfigTableSystemData> {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * Name under which update events reach the client; it is handed to the template
		 * constructor.
		 */
		private static final RpcEventName UPDATED_EVENT = RpcEventName
				.newInstance("ANYNODEFE_NETWORK_INTERFACE_CONFIGS_UPDATED");

		protected Imp(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler userDataUpdatedSignaler,
				BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {

			super(SORT, NetworkInterfaceConfigsRpcEventService.class, UPDATED_EVENT, eventTransferSession,
					userDataUpdatedSignaler, backendSelectionService, anchorFactory);
		}

		@Override
		protected void addBackendDataUpdatedSignalableImpl() {
			// Registration goes through the current backend, so add and remove must be called
			// against the same intBackend.
			intBackend
					.anynodeConfigService()
					.networkInterfaceConfigs()
					.addUpdatedSignalable(isTask.asSignalable());
		}

		@Override
		protected void removeBackendDataUpdatedSignalableImpl() {
			// Unregisters a signalable built the same way as in the add method, from the same
			// isTask.
			intBackend
					.anynodeConfigService()
					.networkInterfaceConfigs()
					.removeUpdatedSignalable(isTask.asSignalable());
		}

		@Override
		protected PbOptional<NetworkInterfaceConfigTableSystemData> getDataImpl() {
			// Passes the backend's optional on unchanged, so an empty result from the backend
			// stays empty here.
			return intBackend.anynodeConfigService().networkInterfaceConfigs().get();
		}

		@Override
		protected boolean isToTraceStoreSupportedImpl() {
			// Enables tracing for this data type, with toTraceStoreImpl supplying the traced form.
			return true;

		}

		@Override
		protected PbStore toTraceStoreImpl(NetworkInterfaceConfigTableSystemData value) {
			PbArguments.checkNotNull(value, "value");

			// The trace shows the same systemIdentifier and data entries that the persistent store
			// holds.
			return value.store();
		}

		@Override
		protected boolean isSendingEventsAllowedImpl(Permissions permissions) {
			PbArguments.checkNotNull(permissions, "permissions");

			// Events are sent only to users with user interface access.
			return permissions.getUserInterface().includes(AccessPrivilege.ACCESS);
		}

	}
}
