/*
 * Publishes the user's display name to one RPC client session as the event
 * ANYNODEFE_USER_DISPLAY_NAME_UPDATED by wrapping a generic RpcDataSychronizationEventService. A
 * private adapter connects that service to the UserDataUpdatedSignaler. It registers and removes
 * display-name signalables, reads the current name, turns a name into a trace store and decides
 * from the session's permissions whether events are sent. The outer object forwards anchor
 * completion and the enable flag to the wrapped service while holding its monitor, and cleans that
 * service up when it is itself released.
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

public final class UserDisplayNameRpcEventService extends BaseReferenceCountedObject {
	
	/**
	 * Gets reference counted object sort.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			UserDisplayNameRpcEventService.class);
	
	
	/**
	 * Event name under which the wrapped service delivers display-name changes to the client.
	 */
	private static final RpcEventName EVENT_NAME = RpcEventName.newInstance("ANYNODEFE_USER_DISPLAY_NAME_UPDATED");
	
	
	/**
	 * Creates the service without a trace anchor factory by passing an empty optional to the
	 * three-argument form.
	 */
	public static UserDisplayNameRpcEventService newInstance(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler
	) {
		return newInstance(eventTransferSession, signaler, PbOptional.empty());
	}
	
	/**
	 * Wraps the factory with PbOptional.of, so this overload always passes the factory on as
	 * present.
	 */
	public static UserDisplayNameRpcEventService newInstance(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler,
			final TraceAnchorFactory anchorFactory
	) {
		return newInstance(eventTransferSession, signaler, PbOptional.of(anchorFactory));
	}
	
	public static UserDisplayNameRpcEventService newInstance(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler,
			final PbOptional<TraceAnchorFactory> anchorFactory
	) {
		return new UserDisplayNameRpcEventService(eventTransferSession, signaler, anchorFactory);
	}
	
	private UserDisplayNameRpcEventService(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler,
			final PbOptional<TraceAnchorFactory> anchorFactory
	) {
		super(SORT);
		
		// The adapter retains its own reference to the signaler, independent of the caller's
		// reference.
		final AdapterImpl eventServiceAdapter = new AdapterImpl(signaler);
		try {
			eventService = RpcDataSychronizationEventService.newInstance(
					UserDisplayNameRpcEventService.class,
					eventServiceAdapter,
					EVENT_NAME,
					eventTransferSession,
					signaler,
					anchorFactory
			);
		} finally {
			// Drops the reference this constructor got from new AdapterImpl, both when newInstance
			// succeeds and when it throws; after success the adapter stays alive only through
			// references held elsewhere.
			References.cleanup(eventServiceAdapter);
		}
	}
	
	
	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		// Each public method locks isMonitor and runs checkReleased before it touches
		// eventService, so no call reaches the wrapped service without that check.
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
	 * Runs when this object is released and is the only place eventService is cleaned up.
	 */
	@Override
	protected void onRelease() {
		References.cleanup(eventService);
	}
	
	
	private final RpcDataSychronizationEventService<String> eventService;
	
	
	/**
	 * Adapter for String values. It retains the signaler in its constructor and cleans it up in
	 * its own onRelease, so the two reference operations stay paired.
	 */
	private static final class AdapterImpl
			extends BaseReferenceCountedObject
			implements RpcDataSychronizationEventService.Adapter<String> {
		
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
			signaler.addDisplayNameUpdatedSignalable(signalable);
		}
		
		@Override
		public void removeValueUpdatedSignalable(
				final Signalable signalable
		) {
			signaler.removeDisplayNameUpdatedSignalable(signalable);
		}
		
		
		@Override
		public PbOptional<String> getValue() {
			// Passes the signaler's optional display name through unchanged, so an empty optional
			// reaches the wrapped service as it is.
			return signaler.getDisplayName();
		}
		
		
		@Override
		public boolean isToTraceStoreSupported() {
			return true;
		}
		
		@Override
		public PbStore toTraceStore(
				final String value
		) {
			final PbStore.Builder b = PbStore.Builder.newInstance();
			
			// The trace store holds one entry under the key displayName, whose value is the name
			// itself.
			b.setValue("displayName", value);
			
			return b.build();
		}
		
		
		/**
		 * Reports false, so callers must not invoke toResponseStore on this adapter, because that
		 * method throws UnsupportedOperationException.
		 */
		@Override
		public boolean isToResponseStoreSupported() {
			return false;
		}
		
		@Override
		public PbStore toResponseStore(
				final PbOptional<String> value
		) {
			throw new UnsupportedOperationException();
		}
		
		
		@Override
		public boolean sendEvents(
				final Permissions permissions
		) {
			PbArguments.checkNotNull(permissions, "permissions");
			
			// Events go out only when the user-interface privilege equals ACCESS, and any other
			// AccessPrivilege value suppresses them; checkNotNull rejects a null permissions
			// argument first.
			return (permissions.getUserInterface() == AccessPrivilege.ACCESS);
		}
		
		
		@Override
		protected void onRelease() {
			References.cleanup(signaler);
		}
		
		
		private final UserDataUpdatedSignaler signaler;
	}
	
}
