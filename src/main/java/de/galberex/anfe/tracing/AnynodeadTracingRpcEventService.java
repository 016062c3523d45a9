/*
 * Publishes tracing-option changes to an RPC client as events under UPDATED_EVENT. An AdapterImpl
 * retains an AnynodeadTracingBackendSelectionService and connects it to an
 * RpcDataSychronizationEventService. It forwards signalable registrations, unwraps
 * TracingOptionsSystemData into TracingOptions, converts values to trace stores, and decides from
 * the user's permissions whether events are sent. The outer class owns the synchronization service
 * and guards its public methods with the inherited monitor and a release check. It cleans up the
 * synchronization service when it is released.
 */
package de.galberex.anfe.tracing;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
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

public final class AnynodeadTracingRpcEventService extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeadTracingRpcEventService.class);

	/**
	 * The event name given to the synchronization service for the update events of this class.
	 */
	private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_ANYNODEAD_TRACING_OPTIONS_UPDATED");

	/**
	 * Created in the constructor and cleaned up in onRelease; each public method calls
	 * checkReleased before using it.
	 */
	private final RpcDataSychronizationEventService<TracingOptions> rpcDataSynchronizationEventService;

	public static AnynodeadTracingRpcEventService newInstance(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler,
			final AnynodeadTracingBackendSelectionService tracingService) {
		return AnynodeadTracingRpcEventService.newInstance(eventTransferSession, signaler, tracingService, PbOptional.empty());
	}

	public static AnynodeadTracingRpcEventService newInstance(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler,
			final AnynodeadTracingBackendSelectionService tracingService,
			final TraceAnchorFactory anchorFactory) {
		return AnynodeadTracingRpcEventService.newInstance(eventTransferSession, signaler, tracingService, PbOptional.of(anchorFactory));
	}

	public static AnynodeadTracingRpcEventService newInstance(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler,
			final AnynodeadTracingBackendSelectionService tracingService,
			final PbOptional<TraceAnchorFactory> anchorFactory) {
		return new AnynodeadTracingRpcEventService(eventTransferSession, signaler, tracingService, anchorFactory);
	}

	private AnynodeadTracingRpcEventService(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler,
			final AnynodeadTracingBackendSelectionService tracingService,
			final PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		// The adapter starts with one reference held by this constructor. The finally block drops
		// that reference whether or not newInstance succeeds, so a failed construction does not
		// keep the adapter, or the tracing service it retains, alive through this reference.
		final AdapterImpl adapterImpl = new AdapterImpl(tracingService);
		try {
			this.rpcDataSynchronizationEventService = RpcDataSychronizationEventService.newInstance(AnynodeadTracingRpcEventService.class,
					adapterImpl, UPDATED_EVENT, eventTransferSession, signaler, anchorFactory);
		} finally {
			References.cleanup(adapterImpl);
		}
	}

	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		synchronized (super.isMonitor) {
			super.checkReleased();

			this.rpcDataSynchronizationEventService.completeAnchor(anchorFactory);
		}
	}

	/**
	 * The enabled flag and its setter only delegate; the state lives in the synchronization
	 * service.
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
	 * Reference-counted on its own: it retains the tracing service in the constructor and releases
	 * it in onRelease, so the service stays alive at least as long as the adapter.
	 */
	private static final class AdapterImpl extends BaseReferenceCountedObject implements RpcDataSychronizationEventService.Adapter<TracingOptions> {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);

		private final AnynodeadTracingBackendSelectionService tracingService;

		public AdapterImpl(final AnynodeadTracingBackendSelectionService tracingService) {
			super(SORT);
			PbArguments.checkNotNull(tracingService, "tracingService");

			this.tracingService = References.retain(tracingService);
		}

		@Override
		public void addValueUpdatedSignalable(final Signalable signalable) {
			this.tracingService.addValueUpdatedSignalable(signalable);
		}

		@Override
		public void removeValueUpdatedSignalable(final Signalable signalable) {
			this.tracingService.removeValueUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<TracingOptions> getValue() {
			// Unwraps the system data to its TracingOptions payload. An empty result stays empty,
			// and a present one becomes PbOptional.of of its getData().
			final PbOptional<TracingOptionsSystemData> tracingOptions = this.tracingService.getValue();
			return (tracingOptions.isPresent())
					? PbOptional.of(tracingOptions.get().getData())
					: PbOptional.empty();
		}

		@Override
		public boolean isToTraceStoreSupported() {
			return true;
		}

		@Override
		public PbStore toTraceStore(final TracingOptions value) {
			PbArguments.checkNotNull(value, "value");
			return value.store(false);
		}

		/**
		 * Only trace stores are supported. toResponseStore always throws
		 * UnsupportedOperationException, so callers must check isToResponseStoreSupported, which
		 * returns false, before calling it.
		 */
		@Override
		public boolean isToResponseStoreSupported() {
			return false;
		}

		@Override
		public PbStore toResponseStore(final PbOptional<TracingOptions> value) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean sendEvents(final Permissions permissions) {
			PbArguments.checkNotNull(permissions, "permissions");

			// Events go only to users whose user-interface privilege equals ACCESS; any other
			// privilege level returns false.
			return (permissions.getUserInterface() == AccessPrivilege.ACCESS);
		}

		@Override
		protected void onRelease() {
			References.cleanup(this.tracingService);
		}

	}

}
