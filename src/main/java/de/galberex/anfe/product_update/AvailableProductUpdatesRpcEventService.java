/*
 * Publishes the available product updates value to one RPC client session as the event named by
 * UPDATED_EVENT, by building a generic data-synchronization event service around a private adapter
 * over the backend selection service. The adapter forwards signalable registration and value reads
 * to the backend, turns values into stores for tracing only, and allows events only for sessions
 * whose permissions include access to both the user interface and administration. The three public
 * methods lock the object's monitor, run checkReleased, and then delegate to the event service.
 * Releasing this object drops its reference to the event service, and releasing the adapter drops
 * its reference to the backend.
 */
package de.galberex.anfe.product_update;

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

public final class AvailableProductUpdatesRpcEventService extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(AnynodefeModule.INSTANCE, AvailableProductUpdatesRpcEventService.class);

	private static final RpcEventName UPDATED_EVENT = RpcEventName
			.newInstance("ANYNODEFE_AVAILABLE_PRODUCT_UPDATES_UPDATED");


	public static AvailableProductUpdatesRpcEventService newInstance(RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler, AvailableProductUpdatesBackendSelectionService availableProductUpdatesService,
			TraceAnchorFactory anchorFactory) {
		return new AvailableProductUpdatesRpcEventService(eventTransferSession, signaler, availableProductUpdatesService,
				anchorFactory);
	}


	private final RpcDataSychronizationEventService<UpdatesInformation> eventService;


	private AvailableProductUpdatesRpcEventService(RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler, AvailableProductUpdatesBackendSelectionService availableProductUpdatesService,
			TraceAnchorFactory anchorFactory) {
		super(SORT);

		// The adapter holds its own retained reference to the backend service, so it can outlive
		// the caller's reference.
		AdapterImpl adapterImpl = new AdapterImpl(availableProductUpdatesService);
		// The finally block drops this constructor's own reference to the adapter whether creation
		// succeeds or throws. On success the adapter stays alive only through the references the
		// event service keeps; on failure it is released here.
		try {
			this.eventService = RpcDataSychronizationEventService.newInstance(AvailableProductUpdatesRpcEventService.class,
					adapterImpl, UPDATED_EVENT, eventTransferSession, signaler, anchorFactory);
		}
		finally {
			References.cleanup(adapterImpl);
		}
	}


	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// The release check and the delegated call run under the same monitor, so no other call
		// synchronized on isMonitor can run between them.
		synchronized (this.isMonitor) {
			checkReleased();
			this.eventService.completeAnchor(anchorFactory);
		}
	}


	public boolean isValueUpdatedEventEnabled() {
		synchronized (this.isMonitor) {
			checkReleased();
			return this.eventService.isValueUpdatedEventEnabled();
		}
	}


	public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled) {
		synchronized (this.isMonitor) {
			checkReleased();
			this.eventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
		}
	}


	@Override
	protected void onRelease() {
		// The event service reference was obtained in the constructor and is given up here, once
		// this object is released.
		References.cleanup(this.eventService);
	}


	/**
	 * Bridges the backend selection service to the event service's Adapter contract for the
	 * UpdatesInformation value type.
	 */
	private static final class AdapterImpl extends BaseReferenceCountedObject
			implements RpcDataSychronizationEventService.Adapter<UpdatesInformation> {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
				.newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);


		private final AvailableProductUpdatesBackendSelectionService availableProductUpdatesService;


		public AdapterImpl(AvailableProductUpdatesBackendSelectionService availableProductUpdatesService) {
			super(SORT);

			PbArguments.checkNotNull(availableProductUpdatesService, "availableProductUpdatesService");

			// The backend is retained here, and that reference is balanced by the cleanup in this
			// adapter's onRelease.
			this.availableProductUpdatesService = References.retain(availableProductUpdatesService);
		}


		@Override
		public void addValueUpdatedSignalable(Signalable signalable) {
			this.availableProductUpdatesService.addAvailableProductUpdatesUpdatedSignalable(signalable);
		}


		@Override
		public void removeValueUpdatedSignalable(Signalable signalable) {
			this.availableProductUpdatesService.removeAvailableProductUpdatesUpdatedSignalable(signalable);
		}


		@Override
		public PbOptional<UpdatesInformation> getValue() {
			return this.availableProductUpdatesService.getAvailableProductUpdates();
		}


		/**
		 * Trace output is supported, so toTraceStore must be able to handle any value it is given.
		 */
		@Override
		public boolean isToTraceStoreSupported() {
			return true;
		}


		@Override
		public PbStore toTraceStore(UpdatesInformation value) {
			PbArguments.checkNotNull(value, "value");

			return value.store();
		}


		/**
		 * Returning false marks response stores as unsupported, and toResponseStore below throws
		 * for every input.
		 */
		@Override
		public boolean isToResponseStoreSupported() {
			return false;
		}


		@Override
		public PbStore toResponseStore(PbOptional<UpdatesInformation> value) {

			throw new UnsupportedOperationException();
		}


		@Override
		public boolean sendEvents(Permissions permissions) {
			PbArguments.checkNotNull(permissions, "permissions");

			// Both privileges are required: a session with user interface access but no
			// administration access gets false, so no events are sent to it.
			return permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
					&& permissions.getAdministration().includes(AccessPrivilege.ACCESS);
		}


		@Override
		protected void onRelease() {
			References.cleanup(this.availableProductUpdatesService);
		}
	}
}
