/*
 * Publishes updates of the anmgr session establishment state table as an RPC event to one client
 * session. The constructor wraps the state service in a private adapter and hands it, with the
 * event name, session and signaler, to an RpcDataSychronizationEventService that does the event
 * work. The public methods only delegate to that inner service, each under the same monitor and
 * after a release check. Ownership is chained: this object holds the inner event service and drops
 * it on release, and the adapter holds its own reference to the state service and drops it on its
 * own release.
 */
package de.galberex.anfe.anmgr_session_establisher;

import de.galberex.anfe.AnfeModule;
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

public final class AnmgrSessionEstablishmentStateRpcEventService extends BaseReferenceCountedObject {

	// creation

	public static AnmgrSessionEstablishmentStateRpcEventService newInstance(
			final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler userDataUpdatedSignaler,
			final AnmgrSessionEstablishmentStateService service) {

		// Passes an empty optional when no trace anchor factory is given; completeAnchor can hand
		// one to the inner service later.
		return newInstance(eventTransferSession, userDataUpdatedSignaler, service, PbOptional.empty());
	}

	public static AnmgrSessionEstablishmentStateRpcEventService newInstance(
			final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler userDataUpdatedSignaler,
			final AnmgrSessionEstablishmentStateService service, final TraceAnchorFactory anchorFactory) {

		return newInstance(eventTransferSession, userDataUpdatedSignaler, service, PbOptional.of(anchorFactory));
	}

	public static AnmgrSessionEstablishmentStateRpcEventService newInstance(
			final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler userDataUpdatedSignaler,
			final AnmgrSessionEstablishmentStateService service,
			final PbOptional<TraceAnchorFactory> anchorFactory) {

		return new AnmgrSessionEstablishmentStateRpcEventService(eventTransferSession, userDataUpdatedSignaler,
				service, anchorFactory);
	}

	private AnmgrSessionEstablishmentStateRpcEventService(final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler userDataUpdatedSignaler,
			final AnmgrSessionEstablishmentStateService service, final PbOptional<TraceAnchorFactory> anchorFactory) {
		// Registers this instance under SORT, declared at the end of the class, for reference
		// counting by the base class.
		super(SORT);

		// The adapter starts with the reference owned by this constructor; any reference the event
		// service keeps is its own.
		final AdapterImpl adapter = new AdapterImpl(service);
		try {
			fixRpcDataSychronizationEventService = RpcDataSychronizationEventService
					.newInstance(AnmgrSessionEstablishmentStateRpcEventService.class, adapter, UPDATED_EVENT,
							eventTransferSession, userDataUpdatedSignaler, anchorFactory);

		} finally {
			// Drops the constructor's reference to the adapter in a finally block, so it is
			// released whether or not creating the event service throws.
			References.cleanup(adapter);
		}
	}

	// initialization

	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// Every delegating method takes the monitor and checks the release state before it reaches
		// the inner service, which is cleaned up on release.
		synchronized (isMonitor) {
			checkReleased();

			fixRpcDataSychronizationEventService.completeAnchor(anchorFactory);
		}
	}

	public boolean isValueUpdatedEventEnabled() {
		synchronized (isMonitor) {
			checkReleased();

			return fixRpcDataSychronizationEventService.isValueUpdatedEventEnabled();
		}
	}

	public void setValueUpdatedEventEnabled(final boolean enabled) {
		synchronized (isMonitor) {
			checkReleased();

			fixRpcDataSychronizationEventService.setValueUpdatedEventEnabled(enabled);
		}
	}

	// standard operations

	@Override
	protected void onRelease() {
		// Release of this object drops its reference to the inner event service, which is the only
		// state it holds.
		References.cleanup(fixRpcDataSychronizationEventService);
	}

	// adapter

	/**
	 * Adapter between service and event service.
	 */
	private static final class AdapterImpl extends BaseReferenceCountedObject
			implements RpcDataSychronizationEventService.Adapter<AnmgrSessionEstablishmentStateTable> {
		/**
		 * Separate sort so adapter instances are counted apart from the outer service.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, AdapterImpl.class);

		public AdapterImpl(final AnmgrSessionEstablishmentStateService anmgrSessionEstablishmentStateService) {
			super(SORT);
			PbArguments.checkNotNull(anmgrSessionEstablishmentStateService, "anmgrSessionEstablishmentStateService");

			// The adapter keeps its own retained reference to the service and gives it up in
			// onRelease.
			fixAnmgrSessionEstablishmentStateService = References.retain(anmgrSessionEstablishmentStateService);
		}

		@Override
		public void addValueUpdatedSignalable(final Signalable signalable) {
			// The inner event service's value-updated signals are registered as
			// establishment-state-updated signalables on the service.
			fixAnmgrSessionEstablishmentStateService.addIpcxEstablishmentStateUpdatedSignalable(signalable);
		}

		@Override
		public void removeValueUpdatedSignalable(final Signalable signalable) {
			fixAnmgrSessionEstablishmentStateService.removeIpcxEstablishmentStateUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<AnmgrSessionEstablishmentStateTable> getValue() {
			// Always returns a present value that wraps the service's current state table.
			return PbOptional.of(fixAnmgrSessionEstablishmentStateService.getStateTable());
		}

		// tracing

		@Override
		public boolean isToTraceStoreSupported() {
			return false;
		}

		@Override
		public PbStore toTraceStore(final AnmgrSessionEstablishmentStateTable value) {
			return value.store();
		}

		// event

		@Override
		public boolean isToResponseStoreSupported() {
			return false;
		}

		@Override
		public PbStore toResponseStore(final PbOptional<AnmgrSessionEstablishmentStateTable> value) {
			// An empty value becomes the shared empty store rather than a table store.
			if (value.isPresent()) {
				return value.get().store();
			}
			return PbStore.getEmptyInstance();
		}

		@Override
		public boolean sendEvents(final Permissions eventTransferSessionPermissions) {
			PbArguments.checkNotNull(eventTransferSessionPermissions, "permissions");

			// Events go only to sessions whose permissions grant ACCESS to the user interface; any
			// other privilege yields false.
			return eventTransferSessionPermissions.getUserInterface() == AccessPrivilege.ACCESS;
		}

		// standard operations

		@Override
		protected void onRelease() {
			// Releases the reference taken in the constructor.
			References.cleanup(fixAnmgrSessionEstablishmentStateService);
		}

		// state

		private final AnmgrSessionEstablishmentStateService fixAnmgrSessionEstablishmentStateService;
	}

	// constants

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE,
			AnmgrSessionEstablishmentStateRpcEventService.class);

	/**
	 * Name of the event signaling an updated {@link AnmgrSessionEstablishmentStateTable}.
	 */
	private static final RpcEventName UPDATED_EVENT = RpcEventName
			.newInstance("ANYNODEFE_ANMGR_ESTABLISHMENT_STATE_UPDATED");

	// state

	private final RpcDataSychronizationEventService<AnmgrSessionEstablishmentStateTable> fixRpcDataSychronizationEventService;
}
