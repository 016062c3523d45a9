package de.galberex.anfe.ms_teams_sba;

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

/**
 * Service to publish MS Teams SBA status change events to the
 * currently connected client.
 */
public final class MsTeamsSbaStatusEventService extends BaseReferenceCountedObject {
	/**
	 * Sort for reference counted objects.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			MsTeamsSbaStatusEventService.class);

	/**
	 * Event name seen by RPC clients, so renaming it would change what clients receive.
	 */
	private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("MS_TEAMS_SBA_STATUS_UPDATED");

	/**
	 * Creates a new instance retaining the given references for later release.
	 *
	 * @param eventTransferSession
	 *            RPC session to use for event transfer
	 * @param signaler
	 *            signaler to send signals if the user data changes
	 * @param statusService
	 *            service that provides the MS Teams SBA status
	 * @return new instance
	 */
	public static MsTeamsSbaStatusEventService newInstance(final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler, final MsTeamsSbaStatusService statusService) {
		// No anchor factory here. completeAnchor() can supply one later.
		return newInstance(eventTransferSession, signaler, statusService, PbOptional.empty());
	}

	/**
	 * Creates a new instance retaining the given references for later release.
	 *
	 * @param eventTransferSession
	 *            RPC session to use for event transfer
	 * @param signaler
	 *            signaler to send signals if the user data changes
	 * @param statusService
	 *            service that provides the MS Teams SBA status
	 * @param anchorFactory
	 *            factory to create {@link de.galberex.trace.TraceAnchor
	 *            anchors} for asynchronous traces
	 * @return new instance
	 */
	public static MsTeamsSbaStatusEventService newInstance(final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler, final MsTeamsSbaStatusService statusService,
			final TraceAnchorFactory anchorFactory) {
		return newInstance(eventTransferSession, signaler, statusService, PbOptional.of(anchorFactory));
	}

	/**
	 * Creates a new instance retaining the given references for later release.
	 *
	 * @param eventTransferSession
	 *            RPC session to use for event transfer
	 * @param signaler
	 *            signaler to send signals if the user data changes
	 * @param statusService
	 *            service that provides the MS Teams SBA status
	 * @param anchorFactory
	 *            optional factory to create {@link de.galberex.trace.TraceAnchor
	 *            anchors} for asynchronous traces
	 * @return new instance
	 */
	public static MsTeamsSbaStatusEventService newInstance(final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler, final MsTeamsSbaStatusService statusService,
			final PbOptional<TraceAnchorFactory> anchorFactory) {
		return new MsTeamsSbaStatusEventService(eventTransferSession, signaler, statusService, anchorFactory);
	}

	/**
	 * Holds a reference owned by this instance. It is released exactly once, in onRelease().
	 */
	private final RpcDataSychronizationEventService<MsTeamsSbaStatus> fixRpcDataSychronizationEventService;

	private MsTeamsSbaStatusEventService(final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler, final MsTeamsSbaStatusService statusService,
			final PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);

		// The adapter is created holding one reference of its own. The synchronization service is
		// expected to retain the adapter for as long as it needs it.
		final AdapterImpl adapterImpl = new AdapterImpl(statusService);

		// The finally block drops the local adapter reference on both paths. If newInstance
		// throws, the adapter and the status service reference it retained are released and
		// nothing leaks. On success, only the synchronization service's reference keeps the
		// adapter alive.
		try {
			this.fixRpcDataSychronizationEventService = RpcDataSychronizationEventService
					.newInstance(MsTeamsSbaStatusEventService.class, adapterImpl, UPDATED_EVENT, eventTransferSession, signaler,
							anchorFactory);
		} finally {
			References.cleanup(adapterImpl);
		}
	}

	/**
	 * Completes the anchor of the given factory for the trace events emitted
	 * by this instance.
	 *
	 * @param anchorFactory
	 *            factory to create anchors for asynchronous traces
	 */
	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// Holding isMonitor while checking for release keeps these calls from racing with release.
		// Calls made after release fail in checkReleased() instead of reaching a service that has
		// already been cleaned up.
		synchronized (isMonitor) {
			checkReleased();

			fixRpcDataSychronizationEventService.completeAnchor(anchorFactory);
		}
	}

	/**
	 * Determines if {@link #UPDATED_EVENT} is enabled.
	 * 
	 * @return <code>true</code> if {@link #UPDATED_EVENT} is enabled,
	 *         <code>false</code> otherwise
	 */
	public boolean isValueUpdatedEventEnabled() {
		synchronized (isMonitor) {
			checkReleased();

			return fixRpcDataSychronizationEventService.isValueUpdatedEventEnabled();
		}
	}

	/**
	 * Sets if {@link #UPDATED_EVENT} is enabled.
	 * 
	 * @param enable
	 *            <code>true</code> to enable this event
	 */
	public void setValueUpdatedEventEnabled(final boolean enable) {
		synchronized (isMonitor) {
			checkReleased();

			fixRpcDataSychronizationEventService.setValueUpdatedEventEnabled(enable);
		}
	}

	@Override
	protected void onRelease() {
		// Releases only this instance's reference. The adapter, and through it the status service,
		// go away once the synchronization service lets go of them.
		References.cleanup(fixRpcDataSychronizationEventService);
	}

	private static final class AdapterImpl extends BaseReferenceCountedObject
			implements RpcDataSychronizationEventService.Adapter<MsTeamsSbaStatus> {
		/**
		 * Sort for reference counted instances.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
				AdapterImpl.class);

		private final MsTeamsSbaStatusService fixMsTeamsSbaStatusService;

		public AdapterImpl(final MsTeamsSbaStatusService statusService) {
			super(SORT);
			PbArguments.checkNotNull(statusService, "statusService");

			// Retains the status service for this adapter's whole lifetime. The matching cleanup
			// happens in onRelease().
			this.fixMsTeamsSbaStatusService = References.retain(statusService);
		}

		@Override
		public void addValueUpdatedSignalable(final Signalable signalable) {
			fixMsTeamsSbaStatusService.addStatusUpdatedSignalable(signalable);
		}

		@Override
		public void removeValueUpdatedSignalable(final Signalable signalable) {
			fixMsTeamsSbaStatusService.removeStatusUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<MsTeamsSbaStatus> getValue() {
			// Always present. The status service is expected to return a non-null status; this
			// adapter never reports an empty value.
			return PbOptional.of(fixMsTeamsSbaStatusService.getStatus());
		}

		@Override
		public boolean isToTraceStoreSupported() {
			return true;
		}

		@Override
		public PbStore toTraceStore(final MsTeamsSbaStatus value) {
			PbArguments.checkNotNull(value, "value");

			// Traces always leave out private data, so secrets do not end up in trace output.
			return value.store(false);
		}

		@Override
		public boolean isToResponseStoreSupported() {
			// Returns false so the synchronization service does not call toResponseStore, which
			// throws.
			return false;
		}

		@Override
		public PbStore toResponseStore(final PbOptional<MsTeamsSbaStatus> value) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean sendEvents(final Permissions permissions) {
			PbArguments.checkNotNull(permissions, "permissions");

			// Events go only to clients whose permissions grant ACCESS for both user interface and
			// administration. Lacking either one blocks the events.
			return permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
					&& permissions.getAdministration().includes(AccessPrivilege.ACCESS);
		}

		@Override
		protected void onRelease() {
			References.cleanup(fixMsTeamsSbaStatusService);
		}
	}
}
