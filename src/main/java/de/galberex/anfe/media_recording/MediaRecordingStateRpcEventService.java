/*
 * Boolean recording state is read from a MediaRecordingStateBackendSelectionService through
 * AdapterImpl and handed to an RpcDataSychronizationEventService, which carries UPDATED_EVENT over
 * the given client session and is the only member this class owns. Each public method takes the
 * monitor, checks for release and delegates to that event service. The adapter retains the
 * selection service for its own lifetime, while the constructor drops its local adapter reference
 * once the event service exists. The adapter also decides from user interface permission whether
 * events go out, and declares both store conversions unsupported.
 */
package de.galberex.anfe.media_recording;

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
 * Sends the ANYNODEFE_MEDIA_RECORDING_STATE_UPDATED RPC event to a client session whenever the
 * selected backend's recording state changes.
 */
public final class MediaRecordingStateRpcEventService extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, MediaRecordingStateRpcEventService.class);

	/**
	 * One event name shared by every instance, passed to the event service in the constructor.
	 */
	private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_MEDIA_RECORDING_STATE_UPDATED");

	public static MediaRecordingStateRpcEventService newInstance(
			RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler,
			MediaRecordingStateBackendSelectionService mediaRecordingStateService) {
		return MediaRecordingStateRpcEventService.newInstance(eventTransferSession, signaler, mediaRecordingStateService, PbOptional.empty());
	}

	public static MediaRecordingStateRpcEventService newInstance(
			RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler,
			MediaRecordingStateBackendSelectionService mediaRecordingStateService,
			TraceAnchorFactory anchorFactory) {
		return MediaRecordingStateRpcEventService.newInstance(eventTransferSession, signaler, mediaRecordingStateService, PbOptional.of(anchorFactory));
	}

	public static MediaRecordingStateRpcEventService newInstance(
			RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler,
			MediaRecordingStateBackendSelectionService mediaRecordingStateService,
			PbOptional<TraceAnchorFactory> anchorFactory) {
		return new MediaRecordingStateRpcEventService(eventTransferSession, signaler, mediaRecordingStateService, anchorFactory);
	}

	/**
	 * All public methods delegate to this service, and onRelease releases it.
	 */
	private final RpcDataSychronizationEventService<Boolean> fixRpcDataSychronizationEventService;

	private MediaRecordingStateRpcEventService(
			RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler,
			MediaRecordingStateBackendSelectionService mediaRecordingStateService,
			PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);

		// The event service is expected to retain the adapter, so the local reference is released
		// in every case, including when construction throws.
		final AdapterImpl adapterImpl = new AdapterImpl(mediaRecordingStateService);
		try {
			// The session and signaler go straight to the event service; this class keeps no
			// reference to them.
			this.fixRpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(
					MediaRecordingStateRpcEventService.class,
					adapterImpl,
					UPDATED_EVENT,
					eventTransferSession,
					signaler,
					anchorFactory);
		} finally {
			References.cleanup(adapterImpl);
		}
	}

	public void completeAnchor(
			TraceAnchorFactory anchorFactory) {
		// Checked before the monitor and the released check, so a null argument fails even on a
		// released service.
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		synchronized (super.isMonitor) {
			super.checkReleased();

			this.fixRpcDataSychronizationEventService.completeAnchor(anchorFactory);
		}
	}

	public boolean isValueUpdatedEventEnabled() {
		synchronized (super.isMonitor) {
			super.checkReleased();

			return this.fixRpcDataSychronizationEventService.isValueUpdatedEventEnabled();
		}
	}

	public void setValueUpdatedEventEnabled(
			boolean valueUpdatedEventEnabled) {
		synchronized (super.isMonitor) {
			super.checkReleased();

			// No copy of the flag is kept here, so isValueUpdatedEventEnabled always reads back
			// the event service's own state.
			this.fixRpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
		}
	}

	@Override
	protected void onRelease() {
		References.cleanup(this.fixRpcDataSychronizationEventService);
	}

	/**
	 * Forwards value access and update signals to the backend selection service, which the adapter
	 * keeps retained until it is released.
	 */
	private static final class AdapterImpl extends BaseReferenceCountedObject implements RpcDataSychronizationEventService.Adapter<Boolean> {

		/**
		 * A separate sort, since the adapter is reference counted on its own, apart from the outer
		 * service.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE, AdapterImpl.class);

		/**
		 * Retained in the constructor and released in onRelease, so it stays usable for the
		 * adapter's whole life even if the caller drops its own reference.
		 */
		private final MediaRecordingStateBackendSelectionService fixMediaRecordingStateService;

		public AdapterImpl(
				MediaRecordingStateBackendSelectionService mediaRecordingStateService) {
			super(SORT);

			// Checked before the retain, so a null argument fails with its name rather than inside
			// References.retain.
			PbArguments.checkNotNull(mediaRecordingStateService, "mediaRecordingStateService");

			this.fixMediaRecordingStateService = References.retain(mediaRecordingStateService);
		}

		@Override
		public void addValueUpdatedSignalable(
				Signalable signalable) {
			// No monitor or released check here; the selection service runs its own checkReleased,
			// so a call after that service is released throws there.
			this.fixMediaRecordingStateService.addValueUpdatedSignalable(signalable);
		}

		@Override
		public void removeValueUpdatedSignalable(
				Signalable signalable) {
			this.fixMediaRecordingStateService.removeValueUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<Boolean> getValue() {
			// Empty when the selection service has no value from the selected backend; the
			// optional is returned unchanged.
			return this.fixMediaRecordingStateService.getValue();
		}

		/**
		 * Both converters report no support and throw if called anyway, so the flag and its
		 * converter must be changed together.
		 */
		@Override
		public boolean isToTraceStoreSupported() {
			return false;
		}

		@Override
		public PbStore toTraceStore(
				Boolean value) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isToResponseStoreSupported() {
			return false;
		}

		@Override
		public PbStore toResponseStore(
				PbOptional<Boolean> value) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Events depend on user interface access, not on the media recording privilege.
		 */
		@Override
		public boolean sendEvents(
				Permissions permissions) {
			PbArguments.checkNotNull(permissions, "permissions");

			// Example: a user with user interface ACCESS but no media recording access still gets
			// events, while any other user interface privilege gives false.
			return permissions.getUserInterface() == AccessPrivilege.ACCESS;
		}

		@Override
		protected void onRelease() {
			// Releases the single reference taken in the constructor, after which the selection
			// service may be freed by its other owners.
			References.cleanup(this.fixMediaRecordingStateService);
		}
	}
}
