/*
 * Publishes the current ExperimentalConfig to an RPC client session through a generic
 * RpcDataSychronizationEventService under the event name ANYNODEFE_EXPERIMENTAL_CONFIG_UPDATED.
 * The private AdapterImpl links that service to ExperimentalConfigService: it forwards signalable
 * registration, supplies the current options as the value, converts values to trace stores and
 * allows events only for users with user-interface access. Both classes are reference counted, and
 * each releases in onRelease what it holds. The public methods lock isMonitor and call
 * checkReleased before touching the synchronization service.
 */
package de.galberex.anfe.experimental;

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

public final class ExperimentalConfigRpcEventService extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(AnynodefeModule.INSTANCE, ExperimentalConfigRpcEventService.class);

	private static final RpcEventName UPDATED_EVENT = RpcEventName
			.newInstance("ANYNODEFE_EXPERIMENTAL_CONFIG_UPDATED");

	/**
	 * The overloads differ only in how the trace anchor factory is given (none, a concrete one, or
	 * an optional), and all of them end in the private constructor.
	 */
	public static ExperimentalConfigRpcEventService newInstance(RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler, ExperimentalConfigService experimentalConfigService) {
		return newInstance(eventTransferSession, signaler, experimentalConfigService, PbOptional.empty());
	}

	public static ExperimentalConfigRpcEventService newInstance(RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler, ExperimentalConfigService experimentalConfigService,
			TraceAnchorFactory anchorFactory) {
		return newInstance(eventTransferSession, signaler, experimentalConfigService, PbOptional.of(anchorFactory));
	}

	public static ExperimentalConfigRpcEventService newInstance(RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler, ExperimentalConfigService experimentalConfigService,
			PbOptional<TraceAnchorFactory> anchorFactory) {
		return new ExperimentalConfigRpcEventService(eventTransferSession, signaler, experimentalConfigService,
				anchorFactory);
	}

	private final RpcDataSychronizationEventService<ExperimentalConfig> rpcDataSynchronizationEventService;

	private ExperimentalConfigRpcEventService(RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler, ExperimentalConfigService experimentalConfigService,
			PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);

		// The adapter starts out holding the reference this constructor owns. The finally block
		// drops that reference whether newInstance succeeds or throws, so afterwards the adapter
		// lives only as long as the synchronization service keeps its own reference to it.
		AdapterImpl adapterImpl = new AdapterImpl(experimentalConfigService);

		try {
			rpcDataSynchronizationEventService = RpcDataSychronizationEventService.newInstance(
					ExperimentalConfigRpcEventService.class, adapterImpl, UPDATED_EVENT, eventTransferSession, signaler,
					anchorFactory);
		} finally {
			References.cleanup(adapterImpl);
		}
	}

	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// All three public methods follow the same pattern: take the monitor, check the object is
		// not released, then delegate to the synchronization service.
		synchronized (isMonitor) {
			checkReleased();

			rpcDataSynchronizationEventService.completeAnchor(anchorFactory);
		}
	}

	public boolean isValueUpdatedEventEnabled() {
		synchronized (isMonitor) {
			checkReleased();

			return rpcDataSynchronizationEventService.isValueUpdatedEventEnabled();
		}
	}

	public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled) {
		synchronized (isMonitor) {
			checkReleased();

			rpcDataSynchronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
		}
	}

	@Override
	protected void onRelease() {
		// Releases the synchronization service this object created in its constructor.
		References.cleanup(rpcDataSynchronizationEventService);
	}

	private static final class AdapterImpl extends BaseReferenceCountedObject
			implements RpcDataSychronizationEventService.Adapter<ExperimentalConfig> {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
				.newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);

		private final ExperimentalConfigService experimentalConfigService;

		public AdapterImpl(ExperimentalConfigService experimentalConfigService) {
			super(SORT);

			PbArguments.checkNotNull(experimentalConfigService, "experimentalConfigService");
			// The config service is retained for as long as the adapter exists; the matching
			// cleanup is in onRelease.
			this.experimentalConfigService = References.retain(experimentalConfigService);
		}

		@Override
		public void addValueUpdatedSignalable(Signalable signalable) {
			experimentalConfigService.addOptionsUpdatedSignalable(signalable);
		}

		@Override
		public void removeValueUpdatedSignalable(Signalable signalable) {
			experimentalConfigService.removeOptionsUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<ExperimentalConfig> getValue() {
			// The value is always present, because the config service is asked directly for its
			// current options.
			return PbOptional.of(experimentalConfigService.getOptions());
		}

		@Override
		public boolean isToTraceStoreSupported() {
			return true;
		}

		@Override
		public PbStore toTraceStore(ExperimentalConfig value) {
			PbArguments.checkNotNull(value, "value");

			// Trace output reuses the config's sparse store form, so flags at their default values
			// are left out.
			return value.store();
		}

		@Override
		public boolean isToResponseStoreSupported() {
			// Response stores are not supported, and toResponseStore throws if called, so any
			// caller has to check this flag first.
			return false;
		}

		@Override
		public PbStore toResponseStore(PbOptional<ExperimentalConfig> value) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean sendEvents(Permissions permissions) {
			PbArguments.checkNotNull(permissions, "permissions");

			// Events go only to sessions whose permissions grant ACCESS for the user interface;
			// any other privilege suppresses them.
			return permissions.getUserInterface() == AccessPrivilege.ACCESS;
		}

		@Override
		protected void onRelease() {
			References.cleanup(experimentalConfigService);
		}
	}
}
