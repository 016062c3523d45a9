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

/**
 * The user permissions event service.
 */
public final class UserPermissionsRpcEventService extends BaseReferenceCountedObject
{
	/**
	 * The sort.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, UserPermissionsRpcEventService.class);

	/**
	 * The event name.
	 */
	private static final RpcEventName EVENT_NAME = RpcEventName.newInstance("ANYNODEFE_USER_PERMISSIONS_UPDATED");

	/**
	 * Creates an instance.
	 *
	 * @param eventTransferSession the event transfer session
	 * @param signaler the signaler
	 * @return the new service
	 */
	public static UserPermissionsRpcEventService newInstance(RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler)
	{
		return newInstance(eventTransferSession, signaler, PbOptional.empty());
	}

	/**
	 * Creates an instance.
	 *
	 * @param eventTransferSession the event transfer session
	 * @param signaler the signaler
	 * @param anchorFactory the anchor factory
	 * @return the new service
	 */
	public static UserPermissionsRpcEventService newInstance(RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler, TraceAnchorFactory anchorFactory)
	{
		return newInstance(eventTransferSession, signaler, PbOptional.of(anchorFactory));
	}

	/**
	 * Creates an instance.
	 * 
	 * @param eventTransferSession the event transfer session
	 * @param signaler the signaler
	 * @param anchorFactory the anchor factory
	 * @return the new service
	 */
	public static UserPermissionsRpcEventService newInstance(RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler, PbOptional<TraceAnchorFactory> anchorFactory)
	{
		return new UserPermissionsRpcEventService(eventTransferSession, signaler, anchorFactory);
	}

	/**
	 * The permissions event service.
	 */
	private final RpcDataSychronizationEventService<Permissions> fixEventService;

	/**
	 * Regular object constructor.
	 *
	 * @param eventTransferSession the event transfer session
	 * @param signaler the signaler
	 * @param anchorFactory the anchor factory
	 */
	@SuppressWarnings("unused")
	private UserPermissionsRpcEventService(RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler, PbOptional<TraceAnchorFactory> anchorFactory)
	{
		super(SORT);

		// The adapter is created locally and cleaned up in finally; the event service is expected
		// to retain its own reference if it keeps it.
		final AdapterImpl adapterImpl = new AdapterImpl(signaler);
		try {
			// If creation throws, the adapter is still released and no event service field is
			// assigned.
			fixEventService = RpcDataSychronizationEventService.newInstance(UserPermissionsRpcEventService.class,
					adapterImpl, EVENT_NAME, eventTransferSession, signaler, anchorFactory);
		}
		finally {
			References.cleanup(adapterImpl);
		}
	}

	/**
	 * @see RpcDataSychronizationEventService#completeAnchor(TraceAnchorFactory)
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory)
	{
		synchronized (isMonitor) {
			checkReleased();

			fixEventService.completeAnchor(anchorFactory);
		}
	}

	/**
	 * @see #fixEventService
	 */
	public boolean isValueUpdatedEventEnabled()
	{
		synchronized (isMonitor) {
			checkReleased();

			return fixEventService.isValueUpdatedEventEnabled();
		}
	}

	/**
	 * @see #isValueUpdatedEventEnabled()
	 */
	public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled)
	{
		synchronized (isMonitor) {
			checkReleased();

			fixEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
		}
	}

	@Override
	protected void onRelease()
	{
		// Releasing the event service is the only cleanup; the adapter's lifetime is owned by that
		// service.
		References.cleanup(fixEventService);
	}

	/**
	 * The permissions adapter.
	 */
	private static final class AdapterImpl extends BaseReferenceCountedObject
			implements RpcDataSychronizationEventService.Adapter<Permissions>
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE, AdapterImpl.class);

		/**
		 * The signaler.
		 */
		private final UserDataUpdatedSignaler fixSignaler;

		/**
		 * Regular object constructor.
		 * 
		 * @param signaler the signaler
		 */
		public AdapterImpl(UserDataUpdatedSignaler signaler)
		{
			super(SORT);

			PbArguments.checkNotNull(signaler, "signaler");

			// Retained for the adapter's lifetime and released in onRelease.
			fixSignaler = References.retain(signaler);
		}

		@Override
		public void addValueUpdatedSignalable(Signalable signalable)
		{
			fixSignaler.addPermissionsUpdatedSignalable(signalable);
		}

		@Override
		public void removeValueUpdatedSignalable(Signalable signalable)
		{
			fixSignaler.removePermissionsUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<Permissions> getValue()
		{
			// Always present; permissions are wrapped even though the adapter contract allows an
			// empty value.
			return PbOptional.of(fixSignaler.getPermissions());
		}

		@Override
		public boolean isToTraceStoreSupported()
		{
			return true;
		}

		@Override
		public PbStore toTraceStore(Permissions value)
		{
			PbArguments.checkNotNull(value, "value");

			return value.store();
		}

		@Override
		public boolean isToResponseStoreSupported()
		{
			// Response stores are not offered, so toResponseStore is never expected to be called.
			return false;
		}

		@Override
		public PbStore toResponseStore(PbOptional<Permissions> value)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean sendEvents(Permissions permissions)
		{
			PbArguments.checkNotNull(permissions, "permissions");

			// Events are sent only while the user holds ACCESS to the user interface; any other
			// privilege suppresses them.
			return permissions.getUserInterface() == AccessPrivilege.ACCESS;
		}

		@Override
		protected void onRelease()
		{
			References.cleanup(fixSignaler);
		}
	}
}
