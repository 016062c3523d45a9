/*
 * Publishes the main-page configuration to one RPC client session by handing a MainPageConfig
 * adapter to a generic RpcDataSychronizationEventService, which sends the
 * ANYNODEFE_MAIN_PAGE_CONFIG_UPDATED event. The adapter forwards listener registration and value
 * reads to MainPageConfigService and decides from the client's permissions whether events go out.
 * Both classes are reference counted: the adapter retains the config service, the outer object
 * owns the event service, and each releases its reference in onRelease. Public methods lock on the
 * inherited monitor and check for release before delegating.
 */
package de.galberex.anfe.main_page;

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

public final class MainPageConfigRpcEventService extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MainPageConfigRpcEventService.class);
	private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_MAIN_PAGE_CONFIG_UPDATED");

	
	/**
	 * Supplies the config to the synchronization service: the current value for reads, only the
	 * explicitly set fields for tracing, and no response store.
	 */
	private static final class AdapterImpl extends BaseReferenceCountedObject implements RpcDataSychronizationEventService.Adapter<MainPageConfig> {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);
		
		
		private final MainPageConfigService mainPageConfigService;

		public AdapterImpl(MainPageConfigService mainPageConfigService) {
			super(SORT);
			PbArguments.checkNotNull(mainPageConfigService, "mainPageConfigService");
			// Retained here and released in onRelease, so the config service stays alive as long
			// as this adapter uses it.
			this.mainPageConfigService = References.retain(mainPageConfigService);
		}
		
		@Override
		public void addValueUpdatedSignalable(Signalable signalable) {
			mainPageConfigService.addOptionsUpdatedSignalable(signalable);
		}
		@Override
		public void removeValueUpdatedSignalable(Signalable signalable) {
			mainPageConfigService.removeOptionsUpdatedSignalable(signalable);
		}
		@Override
		public PbOptional<MainPageConfig> getValue() {
			// Wrapped with PbOptional.of, so the value is reported as present on every read.
			return PbOptional.of(mainPageConfigService.getOptions());
		}
		@Override
		public boolean isToTraceStoreSupported() {
			return true;
		}
		@Override
		public PbStore toTraceStore(MainPageConfig value) {
			PbArguments.checkNotNull(value, "value");
			// store(false) limits the trace to the counts that were explicitly set.
			return value.store(false);
		}
		@Override
		public boolean isToResponseStoreSupported() {
			// toResponseStore throws UnsupportedOperationException, so this flag has to stay false
			// while that is so.
			return false;
		}
		@Override
		public PbStore toResponseStore(PbOptional<MainPageConfig> value) {
			throw new UnsupportedOperationException();
		}
		@Override
		public boolean sendEvents(Permissions permissions) {
			PbArguments.checkNotNull(permissions, "permissions");
			// Events go only to sessions whose user-interface permission includes ACCESS.
			return permissions.getUserInterface().includes(AccessPrivilege.ACCESS);
		}
		@Override
		protected void onRelease() {
			References.cleanup(mainPageConfigService);
		}
	}
	
	
	/**
	 * The overloads differ only in the anchor factory; without one, an empty optional is passed to
	 * the event service.
	 */
	public static MainPageConfigRpcEventService newInstance(
			RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler,
			MainPageConfigService mainPageConfigService) {
		return newInstance(eventTransferSession, signaler, mainPageConfigService, PbOptional.empty());
	}
	public static MainPageConfigRpcEventService newInstance(
			RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler,
			MainPageConfigService mainPageConfigService,
			TraceAnchorFactory anchorFactory) {
		return newInstance(eventTransferSession, signaler, mainPageConfigService, PbOptional.of(anchorFactory));
	}
	public static MainPageConfigRpcEventService newInstance(
			RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler,
			MainPageConfigService mainPageConfigService,
			PbOptional<TraceAnchorFactory> anchorFactory) {
		return new MainPageConfigRpcEventService(eventTransferSession, signaler, mainPageConfigService, anchorFactory);
	}

	
	private final RpcDataSychronizationEventService<MainPageConfig> rpcDataSychronizationEventService;
	
	private MainPageConfigRpcEventService(
			RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler,
			MainPageConfigService mainPageConfigService,
			PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		
		AdapterImpl adapterImpl = new AdapterImpl(mainPageConfigService);
		try {
			rpcDataSychronizationEventService = RpcDataSychronizationEventService.<MainPageConfig>newInstance(
					MainPageConfigRpcEventService.class,
					adapterImpl,
					UPDATED_EVENT,
					eventTransferSession,
					signaler,
					anchorFactory);
		} finally {
			// the local reference is always released; the event service holds its own
			References.cleanup(adapterImpl);
		}
	}

	
	/**
	 * Passes a trace anchor factory on to the event service, holding the monitor so the call
	 * cannot overlap with release.
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		synchronized (isMonitor) {
			checkReleased();
			rpcDataSychronizationEventService.completeAnchor(anchorFactory);
		}
	}

	/**
	 * Reading or switching whether update events are sent fails through checkReleased once this
	 * object has been released.
	 */
	public boolean isValueUpdatedEventEnabled() {
		synchronized (isMonitor) {
			checkReleased();
			return rpcDataSychronizationEventService.isValueUpdatedEventEnabled();
		}
	}
	public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled) {
		synchronized (isMonitor) {
			checkReleased();
			rpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
		}
	}

	@Override
	protected void onRelease() {
		// Drops the reference to the event service that the constructor obtained.
		References.cleanup(rpcDataSychronizationEventService);
	}
}
