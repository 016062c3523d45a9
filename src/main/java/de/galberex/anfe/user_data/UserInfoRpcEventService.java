/*
 * Publishes the user's UserInfo to one RPC client session as the event ANYNODEFE_USER_INFO_UPDATED
 * by wrapping a generic RpcDataSychronizationEventService. A private adapter connects that service
 * to the UserDataUpdatedSignaler. It registers and removes info-updated signalables, reads the
 * current UserInfo, converts a value into a trace store with UserInfo.store and checks the
 * session's permissions before events are sent. The outer object locks its monitor and checks that
 * it is not released before delegating anchor completion and the enable flag. It cleans up the
 * wrapped service in onRelease.
 */
package de.galberex.anfe.user_data;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService;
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

public final class UserInfoRpcEventService extends BaseReferenceCountedObject {
	
	/**
	 * Gets reference counted object sort.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			UserInfoRpcEventService.class);
	
	
	/**
	 * Event name under which the wrapped service delivers UserInfo changes.
	 */
	private static final RpcEventName EVENT_NAME = RpcEventName.newInstance("ANYNODEFE_USER_INFO_UPDATED");
	
	
	/**
	 * Same as the three-argument form with an empty trace anchor factory.
	 */
	public static UserInfoRpcEventService newInstance(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler
	) {
		return newInstance(eventTransferSession, signaler, PbOptional.empty());
	}
	
	public static UserInfoRpcEventService newInstance(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler,
			final TraceAnchorFactory anchorFactory
	) {
		// PbOptional.of makes the factory present in every call through this overload.
		return newInstance(eventTransferSession, signaler, PbOptional.of(anchorFactory));
	}
	
	public static UserInfoRpcEventService newInstance(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler,
			final PbOptional<TraceAnchorFactory> anchorFactory
	) {
		return new UserInfoRpcEventService(eventTransferSession, signaler, anchorFactory);
	}
	
	private UserInfoRpcEventService(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler,
			final PbOptional<TraceAnchorFactory> anchorFactory
	) {
		super(SORT);
		
		// The adapter retains the signaler in its constructor; the signaler is also passed to the
		// wrapped service directly.
		final AdapterImpl eventServiceAdapter = new AdapterImpl(signaler);
		try {
			eventService = RpcDataSychronizationEventService.newInstance(
					UserInfoRpcEventService.class,
					eventServiceAdapter,
					EVENT_NAME,
					eventTransferSession,
					signaler,
					anchorFactory
			);
		} finally {
			// Releases the constructor's own reference to the adapter on success and on failure
			// alike, so a throwing newInstance does not keep the adapter's reference alive.
			References.cleanup(eventServiceAdapter);
		}
	}
	
	
	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		// Holding isMonitor and running checkReleased first applies to every public method here,
		// so calls made after release go through checkReleased before eventService is used.
		synchronized (isMonitor) {
			checkReleased();
			
			eventService.completeAnchor(anchorFactory);
		}
	}
	
	
	public boolean isValueUpdatedEventEnabled() {
		synchronized (isMonitor) {
			checkReleased();
			
			return eventService.isValueUpdatedEventEnabled();
		}
	}
	
	public void setValueUpdatedEventEnabled(final boolean valueUpdatedEventEnabled) {
		synchronized (isMonitor) {
			checkReleased();
			
			eventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
		}
	}
	
	
	/**
	 * Called on release; it cleans up eventService, which in turn holds the adapter.
	 */
	@Override
	protected void onRelease() {
		References.cleanup(eventService);
	}
	
	
	private final RpcDataSychronizationEventService<UserInfo> eventService;
	
	
	/**
	 * Adapter typed to UserInfo; its signaler reference is retained in the constructor and cleaned
	 * up in onRelease.
	 */
	private static final class AdapterImpl
			extends BaseReferenceCountedObject
			implements RpcDataSychronizationEventService.Adapter<UserInfo> {
		
		/**
		 * Gets reference counted object sort.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
				AdapterImpl.class);
		
		public AdapterImpl(
				final UserDataUpdatedSignaler signaler
		) {
			super(SORT);
			
			PbArguments.checkNotNull(signaler, "signaler");
			this.signaler = References.retain(signaler);
		}
		
		
		@Override
		public void addValueUpdatedSignalable(
				final Signalable signalable
		) {
			signaler.addInfoUpdatedSignalable(signalable);
		}
		
		@Override
		public void removeValueUpdatedSignalable(
				final Signalable signalable
		) {
			signaler.removeInfoUpdatedSignalable(signalable);
		}
		
		
		@Override
		public PbOptional<UserInfo> getValue() {
			// Returns the signaler's optional UserInfo as it is; an empty optional is not replaced
			// by the default instance.
			return signaler.getInfo();
		}
		
		
		@Override
		public boolean isToTraceStoreSupported() {
			return true;
		}
		
		@Override
		public PbStore toTraceStore(
				final UserInfo value
		) {
			// A null value is rejected before it is serialized.
			PbArguments.checkNotNull(value, "value");
			
			// The trace store is the UserInfo's own store, so an empty lastLogin produces an empty
			// trace store.
			return value.store();
		}
		
		
		@Override
		public boolean isToResponseStoreSupported() {
			// False means toResponseStore, which throws UnsupportedOperationException, is not
			// meant to be called.
			return false;
		}
		
		@Override
		public PbStore toResponseStore(
				final PbOptional<UserInfo> value
		) {
			throw new UnsupportedOperationException();
		}
		
		
		@Override
		public boolean sendEvents(
				final Permissions permissions
		) {
			PbArguments.checkNotNull(permissions, "permissions");
			
			// Allows events only for a user-interface privilege of exactly ACCESS; every other
			// privilege value returns false.
			return (permissions.getUserInterface() == AccessPrivilege.ACCESS);
		}
		
		
		@Override
		protected void onRelease() {
			// Pairs with the References.retain in the constructor.
			References.cleanup(signaler);
		}
		
		
		private final UserDataUpdatedSignaler signaler;
	}
	
}
