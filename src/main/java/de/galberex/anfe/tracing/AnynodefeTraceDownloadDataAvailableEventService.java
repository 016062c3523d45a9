/*
 * Pushes a boolean flag to an RPC client as events under UPDATED_EVENT. The flag is the value
 * TraceDownloadDataAvailableService reports through getAnynodefeTraceDownloadDataAvailable.
 * AdapterImpl retains that service and acts as the RpcDataSychronizationEventService adapter. It
 * forwards signalable registrations to the service, supplies the current flag, turns the flag into
 * a trace store, and allows events only for users with user-interface access. The outer class owns
 * the synchronization service and guards each public method with the inherited monitor and a
 * release check. It releases the synchronization service when it is released itself.
 */
package de.galberex.anfe.tracing;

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

public final class AnynodefeTraceDownloadDataAvailableEventService extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodefeTraceDownloadDataAvailableEventService.class);

	private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_ANYNODEFE_TRACE_DOWNLOAD_DATA_AVAILABLE_UPDATED");
	/**
	 * Owned by this object: it is created in the constructor and cleaned up in onRelease, and
	 * every public method checks release before using it.
	 */
	private final RpcDataSychronizationEventService<Boolean> rpcDataSynchronizationEventService;

	/**
	 * The overloads differ only in how the anchor factory is given: an omitted factory becomes an
	 * empty optional, and a direct one is wrapped.
	 */
	public static AnynodefeTraceDownloadDataAvailableEventService newInstance(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler,
			final TraceDownloadDataAvailableService tracingService) {
		return AnynodefeTraceDownloadDataAvailableEventService.newInstance(eventTransferSession, signaler, tracingService, PbOptional.empty());
	}

	public static AnynodefeTraceDownloadDataAvailableEventService newInstance(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler,
			final TraceDownloadDataAvailableService tracingService,
			final TraceAnchorFactory anchorFactory) {
		return AnynodefeTraceDownloadDataAvailableEventService.newInstance(eventTransferSession, signaler, tracingService, PbOptional.of(anchorFactory));
	}

	public static AnynodefeTraceDownloadDataAvailableEventService newInstance(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler,
			final TraceDownloadDataAvailableService tracingService,
			final PbOptional<TraceAnchorFactory> anchorFactory) {
		return new AnynodefeTraceDownloadDataAvailableEventService(eventTransferSession, signaler, tracingService, anchorFactory);
	}

	private AnynodefeTraceDownloadDataAvailableEventService(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler,
			final TraceDownloadDataAvailableService tracingService,
			final PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		// This constructor holds the adapter's first reference and drops it in the finally block
		// even if newInstance throws. A failed construction therefore does not keep the adapter or
		// its retained service alive through this reference.
		final AdapterImpl adapterImpl = new AdapterImpl(tracingService);
		try {
			this.rpcDataSynchronizationEventService = RpcDataSychronizationEventService.newInstance(AnynodefeTraceDownloadDataAvailableEventService.class,
					adapterImpl, UPDATED_EVENT, eventTransferSession, signaler, anchorFactory);
		} finally {
			References.cleanup(adapterImpl);
		}
	}

	/**
	 * A null factory is rejected before the lock is taken; otherwise the factory goes to the
	 * synchronization service.
	 */
	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		synchronized (super.isMonitor) {
			super.checkReleased();

			this.rpcDataSynchronizationEventService.completeAnchor(anchorFactory);
		}
	}

	/**
	 * Both the getter and the setter for the enabled flag only delegate, so the flag is kept by
	 * the synchronization service.
	 */
	public boolean isValueUpdatedEventEnabled() {
		synchronized (super.isMonitor) {
			super.checkReleased();

			return this.rpcDataSynchronizationEventService.isValueUpdatedEventEnabled();
		}
	}

	public void setValueUpdatedEventEnabled(final boolean valueUpdatedEventEnabled) {
		synchronized (super.isMonitor) {
			super.checkReleased();

			this.rpcDataSynchronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
		}
	}

	@Override
	protected void onRelease() {
		References.cleanup(this.rpcDataSynchronizationEventService);
	}

	/**
	 * Holds its own reference to the availability service: it is taken in the constructor and
	 * dropped in onRelease, keeping the service alive while the synchronization service uses this
	 * adapter.
	 */
	private static final class AdapterImpl extends BaseReferenceCountedObject implements RpcDataSychronizationEventService.Adapter<Boolean> {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);

		private final TraceDownloadDataAvailableService traceDownloadDataAvailableService;

		public AdapterImpl(final TraceDownloadDataAvailableService tracingService) {
			super(SORT);
			PbArguments.checkNotNull(tracingService, "tracingService");

			this.traceDownloadDataAvailableService = References.retain(tracingService);
		}

		/**
		 * Registrations go straight to the availability service's own signalable list for
		 * data-availability updates.
		 */
		@Override
		public void addValueUpdatedSignalable(final Signalable signalable) {
			this.traceDownloadDataAvailableService.addAnynodefeTraceDownloadDataAvailableUpdatedSignalable(signalable);
		}

		@Override
		public void removeValueUpdatedSignalable(final Signalable signalable) {
			this.traceDownloadDataAvailableService.removeAnynodefeTraceDownloadDataAvailableUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<Boolean> getValue() {
			// Copies a present flag into a new optional and maps absence to empty. For example,
			// PbOptional.of(true) gives PbOptional.of(true), and an empty optional gives an empty
			// one.
			final PbOptional<Boolean> dataAvailable = this.traceDownloadDataAvailableService.getAnynodefeTraceDownloadDataAvailable();
			return (dataAvailable.isPresent())
					? PbOptional.of(dataAvailable.get())
					: PbOptional.empty();
		}

		@Override
		public boolean isToTraceStoreSupported() {
			return true;
		}

		@Override
		public PbStore toTraceStore(final Boolean value) {
			PbArguments.checkNotNull(value, "value");
			// The trace store holds a single boolean entry keyed dataAvailable; for a value of
			// true it records dataAvailable as true.
			return PbStore.Builder.newInstance()
					.setValueBool("dataAvailable", value)
					.build();
		}

		/**
		 * Response stores are not supported. toResponseStore always throws
		 * UnsupportedOperationException, so callers must check this flag, which returns false,
		 * first.
		 */
		@Override
		public boolean isToResponseStoreSupported() {
			return false;
		}

		@Override
		public PbStore toResponseStore(final PbOptional<Boolean> value) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean sendEvents(final Permissions permissions) {
			PbArguments.checkNotNull(permissions, "permissions");

			// Only a user-interface privilege exactly equal to ACCESS enables events; every other
			// level returns false.
			return (permissions.getUserInterface() == AccessPrivilege.ACCESS);
		}

		@Override
		protected void onRelease() {
			// Drops the reference taken in the constructor, which balances the retain call there.
			References.cleanup(this.traceDownloadDataAvailableService);
		}

	}

}
