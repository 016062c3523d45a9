/*
 * Pushes the admin user state over an RPC client session as a named event, built on the backend
 * data synchronization template. Imp supplies the template with what it needs to watch and read
 * the state from the admin user state selection service. It also supplies a trace representation
 * of a value and the permission rule that decides whether events may be sent. Imp holds a retained
 * reference to that service from construction until its release.
 */
package de.galberex.anfe.anynodead_admin_user;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.admn.shutdown.ShutdownRpcEventService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc_data_synchronization.RpcBackendDataSychronizationEventServiceTemplate;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anynodead.ana_admin.AnaAdminUserState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.pb.PbFlagSet;

public final class AnynodeadAdminUserStateRpcEventService extends RpcBackendDataSychronizationEventServiceTemplate<PbFlagSet<AnaAdminUserState>> {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeadAdminUserStateRpcEventService.class);

	public static AnynodeadAdminUserStateRpcEventService newInstance(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler, final BackendSelectionService backendSelectionService,
			final AnynodeadAdminUserStateBackendSelectionService adminUserStateService, final TraceAnchorFactory anchorFactory) {
		final Imp imp = new Imp(eventTransferSession, signaler, backendSelectionService, adminUserStateService, anchorFactory);

		// The finally releases the reference created by new Imp on both outcomes, so this method
		// holds no reference to imp afterwards, even if the constructor throws.
		try {
			return new AnynodeadAdminUserStateRpcEventService(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private AnynodeadAdminUserStateRpcEventService(final Imp imp) {
		super(SORT, imp);
	}

	private static final class Imp extends RpcBackendDataSychronizationEventServiceTemplate.Imp<PbFlagSet<AnaAdminUserState>> {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * The RPC event name under which the template sends updates of the state.
		 */
		private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_ANYNODEAD_ADMIN_USER_STATE_UPDATED");

		private final AnynodeadAdminUserStateBackendSelectionService adminUserStateService;

		public Imp(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler, final BackendSelectionService backendSelectionService,
				final AnynodeadAdminUserStateBackendSelectionService adminUserStateService, final TraceAnchorFactory anchorFactory) {
			super(SORT, ShutdownRpcEventService.class, UPDATED_EVENT, eventTransferSession, signaler, backendSelectionService, anchorFactory);

			PbArguments.checkNotNull(adminUserStateService, "adminUserStateService");

			// Retained only after the null check succeeds, and balanced by the cleanup in
			// onReleaseImpl.
			this.adminUserStateService = References.retain(adminUserStateService);
		}

		@Override
		public void addBackendDataUpdatedSignalableImpl() {
			// The template's task signalable is registered, so a change of the selected state
			// signals that task. The same signalable must be passed on removal.
			this.adminUserStateService.addValueUpdatedSignalable(this.isTask.asSignalable());
		}

		@Override
		public void removeBackendDataUpdatedSignalableImpl() {
			this.adminUserStateService.removeValueUpdatedSignalable(this.isTask.asSignalable());
		}

		@Override
		public PbOptional<PbFlagSet<AnaAdminUserState>> getDataImpl() {
			return this.adminUserStateService.getValue();
		}

		@Override
		public boolean isToTraceStoreSupportedImpl() {
			return true;
		}

		@Override
		public PbStore toTraceStoreImpl(final PbFlagSet<AnaAdminUserState> value) {
			PbArguments.checkNotNull(value, "value");

			// The store gets a capacity of one, which matches the single "state" entry set below.
			final PbStore.Builder storeBuilder = PbStore.Builder.newInstance(1);

			storeBuilder.setValue("state", value);

			return storeBuilder.build();
		}

		/**
		 * Both privileges are needed. For example, user-interface ACCESS without administration
		 * ACCESS yields false, and no events are sent to that session.
		 */
		@Override
		public boolean isSendingEventsAllowedImpl(final Permissions permissions) {
			PbArguments.checkNotNull(permissions, "permissions");

			return permissions.getUserInterface().includes(AccessPrivilege.ACCESS) && permissions.getAdministration().includes(AccessPrivilege.ACCESS);
		}

		@Override
		protected void onReleaseImpl() {
			// Releases this Imp's own reference to the selection service before the template's
			// release logic runs.
			References.cleanup(this.adminUserStateService);

			super.onReleaseImpl();
		}
	}
}
