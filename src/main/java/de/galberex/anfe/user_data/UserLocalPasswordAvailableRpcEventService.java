/*
 * Publishes whether the user has a local password as the RPC event
 * ANYNODEFE_USER_LOCAL_PASSWORD_AVAILABLE_UPDATED by wrapping a generic
 * RpcDataSychronizationEventService for Boolean values. A private adapter connects that service to
 * the UserDataUpdatedSignaler. It registers and removes local-password signalables, reads the
 * flag, writes it into a trace store and allows events only for sessions with user-interface
 * access. The outer object forwards anchor completion and the enable flag under its monitor after
 * checking that it has not been released, and cleans up the wrapped service in onRelease.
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

public final class UserLocalPasswordAvailableRpcEventService extends BaseReferenceCountedObject {
	
	/**
	 * Gets reference counted object sort.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			UserLocalPasswordAvailableRpcEventService.class);
	
	
	/**
	 * Event name under which the wrapped service delivers changes of the local-password flag.
	 */
	private static final RpcEventName EVENT_NAME = RpcEventName.newInstance("ANYNODEFE_USER_LOCAL_PASSWORD_AVAILABLE_UPDATED");
	
	
	public static UserLocalPasswordAvailableRpcEventService newInstance(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler
	) {
		// Delegates with an empty trace anchor factory.
		return newInstance(eventTransferSession, signaler, PbOptional.empty());
	}
	
	public static UserLocalPasswordAvailableRpcEventService newInstance(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler,
			final TraceAnchorFactory anchorFactory
	) {
		// The factory is wrapped with PbOptional.of and so is always present for this overload.
		return newInstance(eventTransferSession, signaler, PbOptional.of(anchorFactory));
	}
	
	public static UserLocalPasswordAvailableRpcEventService newInstance(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler,
			final PbOptional<TraceAnchorFactory> anchorFactory
	) {
		return new UserLocalPasswordAvailableRpcEventService(eventTransferSession, signaler, anchorFactory);
	}
	
	private UserLocalPasswordAvailableRpcEventService(
			final RpcServerClientSession eventTransferSession,
			final UserDataUpdatedSignaler signaler,
			final PbOptional<TraceAnchorFactory> anchorFactory
	) {
		super(SORT);
		
		// The new adapter starts with a reference owned by this constructor; the finally block
		// below gives that reference up.
		final AdapterImpl eventServiceAdapter = new AdapterImpl(signaler);
		try {
			eventService = RpcDataSychronizationEventService.newInstance(
					UserLocalPasswordAvailableRpcEventService.class,
					eventServiceAdapter,
					EVENT_NAME,
					eventTransferSession,
					signaler,
					anchorFactory
			);
		} finally {
			// Runs whether or not newInstance throws, so the constructor's adapter reference is
			// released in both cases; once the constructor succeeds, the adapter depends on
			// references held elsewhere.
			References.cleanup(eventServiceAdapter);
		}
	}
	
	
	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		// Every public method follows this pattern: lock isMonitor, call checkReleased, then
		// delegate to eventService.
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
	 * Cleans up the wrapped service when this object is released; the adapter cleans up its
	 * signaler in its own onRelease.
	 */
	@Override
	protected void onRelease() {
		References.cleanup(eventService);
	}
	
	
	private final RpcDataSychronizationEventService<Boolean> eventService;
	
	
	/**
	 * Adapter for Boolean values; it retains the signaler when constructed and cleans it up in
	 * onRelease.
	 */
	private static final class AdapterImpl
			extends BaseReferenceCountedObject
			implements RpcDataSychronizationEventService.Adapter<Boolean> {
		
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
			signaler.addLocalPasswordAvailableUpdatedSignalable(signalable);
		}
		
		@Override
		public void removeValueUpdatedSignalable(
				final Signalable signalable
		) {
			signaler.removeLocalPasswordAvailableUpdatedSignalable(signalable);
		}
		
		
		@Override
		public PbOptional<Boolean> getValue() {
			// Unlike the other user-data adapters, this one always returns a present optional,
			// because the signaler reports a plain boolean that is boxed and wrapped here.
			return PbOptional.of(signaler.isLocalPasswordAvailable());
		}
		
		
		@Override
		public boolean isToTraceStoreSupported() {
			return true;
		}
		
		@Override
		public PbStore toTraceStore(
				final Boolean value
		) {
			// A null Boolean is rejected before it would be unboxed for the store.
			PbArguments.checkNotNull(value, "value");
			
			final PbStore.Builder b = PbStore.Builder.newInstance(1);
			
			// One boolean entry under the key available holds the flag.
			b.setValueBool("available", value);
			
			return b.build();
		}
		
		
		@Override
		public boolean isToResponseStoreSupported() {
			// False signals that toResponseStore must not be used, because it throws
			// UnsupportedOperationException.
			return false;
		}
		
		@Override
		public PbStore toResponseStore(
				final PbOptional<Boolean> value
		) {
			throw new UnsupportedOperationException();
		}
		
		
		@Override
		public boolean sendEvents(
				final Permissions permissions
		) {
			PbArguments.checkNotNull(permissions, "permissions");
			
			// True only when the user-interface privilege equals ACCESS; any other AccessPrivilege
			// value blocks events, and a null permissions argument is rejected first.
			return (permissions.getUserInterface() == AccessPrivilege.ACCESS);
		}
		
		
		@Override
		protected void onRelease() {
			// Balances the References.retain in the constructor.
			References.cleanup(signaler);
		}
		
		
		private final UserDataUpdatedSignaler signaler;
	}
	
}
