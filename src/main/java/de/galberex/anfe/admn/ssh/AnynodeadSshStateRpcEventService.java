/*
 * Publishes the SSH admin-service state flags to one client session as RPC events, on top of the
 * backend data-synchronization template. The factory builds an inner Imp that retains the SSH
 * state service and wraps it in the public object. The template drives Imp through its hook
 * methods. The add and remove hooks register the template task with the state service, so every
 * value change wakes it. getDataImpl supplies the current flags, and the permission hook decides
 * whether events may be sent to this user.
 */
package de.galberex.anfe.admn.ssh;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.admn.shutdown.ShutdownRpcEventService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc_data_synchronization.RpcBackendDataSychronizationEventServiceTemplate;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anynodead.ana_admin.AnaAdminServiceState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.pb.PbFlagSet;

public final class AnynodeadSshStateRpcEventService
		extends RpcBackendDataSychronizationEventServiceTemplate<PbFlagSet<AnaAdminServiceState>> {

	public static final ReferenceCountedObjectSort		SORT				= ReferenceCountedObjectSort
			.newInstance(AnynodefeModule.INSTANCE, AnynodeadSshStateRpcEventService.class);



	public static AnynodeadSshStateRpcEventService newInstance(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler userDataUpdatedSignaler,
			final BackendSelectionService backendSelectionService,
			final AnynodeadSshStateBackendSelectionService sshStateService,
			final TraceAnchorFactory anchorFactory) {
		// Imp starts holding one reference, owned here until handed to the outer object.
		final Imp imp = new Imp(eventTransferSession, userDataUpdatedSignaler, backendSelectionService,
				sshStateService, anchorFactory);
		try {
			return new AnynodeadSshStateRpcEventService(imp);
		} finally {
			// The finally releases the factory's own reference to imp on success and on a throwing
			// constructor alike, so a failed construction does not keep imp alive.
			References.cleanup(imp);
		}
	}



	private AnynodeadSshStateRpcEventService(final Imp imp) {
		super(SORT, imp);
	}



	private static final class Imp
			extends de.galberex.anfe.rpc_data_synchronization.RpcBackendDataSychronizationEventServiceTemplate.Imp<PbFlagSet<AnaAdminServiceState>> {

		public static final ReferenceCountedObjectSort	SORT				= ReferenceCountedObjectSort
				.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * Name of the event sent to the client each time the state flags change.
		 */
		private static final RpcEventName				UPDATED_EVENT		= RpcEventName
				.newInstance("ANYNODEFE_ANYNODEAD_SSH_STATE_UPDATED");

		private final AnynodeadSshStateBackendSelectionService	fixSshStateService;



		protected Imp(
				final RpcServerClientSession eventTransferSession,
				final UserDataUpdatedSignaler userDataUpdatedSignaler,
				final BackendSelectionService backendSelectionService,
				final AnynodeadSshStateBackendSelectionService sshStateService,
				final TraceAnchorFactory anchorFactory) {
			super(SORT, ShutdownRpcEventService.class, UPDATED_EVENT, eventTransferSession,
					userDataUpdatedSignaler, backendSelectionService, anchorFactory);

			PbArguments.checkNotNull(sshStateService, "sshStateService");

			// Retained here and released in onReleaseImpl, so the state service outlives this Imp.
			fixSshStateService = References.retain(sshStateService);
		}



		@Override
		public void addBackendDataUpdatedSignalableImpl() {
			// Registers the template task's signalable so each value update of the SSH state
			// service signals the task to resend.
			fixSshStateService.addValueUpdatedSignalable(isTask.asSignalable());
		}



		@Override
		public void removeBackendDataUpdatedSignalableImpl() {
			// Must pass the same task signalable that was added, or the registration stays in
			// place.
			fixSshStateService.removeValueUpdatedSignalable(isTask.asSignalable());
		}



		@Override
		public PbOptional<PbFlagSet<AnaAdminServiceState>> getDataImpl() {
			// The optional may be empty when no state is known; it is handed to the template
			// unchanged.
			return fixSshStateService.getValue();
		}



		@Override
		public boolean isToTraceStoreSupportedImpl() {
			return true;
		}



		@Override
		public PbStore toTraceStoreImpl(final PbFlagSet<AnaAdminServiceState> value) {
			PbArguments.checkNotNull(value, "value");

			// Capacity 1 fits the single "state" entry the trace store carries.
			final PbStore.Builder storeBuilder = PbStore.Builder.newInstance(1);
			storeBuilder.setValue("state", value);
			return storeBuilder.build();
		}



		@Override
		public boolean isSendingEventsAllowedImpl(final Permissions permissions) {
			PbArguments.checkNotNull(permissions, "permissions");

			// Both privileges must include ACCESS; a user with administration ACCESS but no
			// user-interface ACCESS gets no events.
			return permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
					&& permissions.getAdministration().includes(AccessPrivilege.ACCESS);
		}



		@Override
		protected void onReleaseImpl() {
			// Drops this Imp's reference to the state service before the template releases its own
			// resources.
			References.cleanup(fixSshStateService);

			super.onReleaseImpl();
		}

	}

}
