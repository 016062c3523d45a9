/*
 * Sends the current backend selection to one RPC client session as an update event. A private
 * adapter wraps a BackendSelectionService and is handed to a generic
 * RpcDataSychronizationEventService, which does the event work. The public methods forward to that
 * service while holding the object's monitor, calling checkReleased first. The adapter allows
 * events only for users whose user-interface privilege is ACCESS, and it declares no trace or
 * response store support. Releasing this object releases the synchronization service, and
 * releasing the adapter releases the backend selection service.
 */
package de.galberex.anfe.backend_selection;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.AnynodefeBackendName;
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

public final class BackendSelectionRpcEventService
	extends BaseReferenceCountedObject
{
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, BackendSelectionRpcEventService.class);
	
	
	@SuppressWarnings("nls") private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_BACKEND_SELECTION_UPDATED");
	
	
	/**
	 * With no trace factory, passes an empty optional to the general factory method.
	 */
	public static BackendSelectionRpcEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, BackendSelectionService backendSelectionService)
	{
		return newInstance(eventTransferSession, signaler, backendSelectionService, PbOptional.<TraceAnchorFactory>empty());
	}
	
	/**
	 * Wraps the given trace factory in an optional before delegating.
	 */
	public static BackendSelectionRpcEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, BackendSelectionService backendSelectionService,
		TraceAnchorFactory anchorFactory)
	{
		return newInstance(eventTransferSession, signaler, backendSelectionService, PbOptional.of(anchorFactory));
	}
	
	public static BackendSelectionRpcEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, BackendSelectionService backendSelectionService,
		PbOptional<TraceAnchorFactory> anchorFactory)
	{
		return new BackendSelectionRpcEventService(eventTransferSession, signaler, backendSelectionService, anchorFactory);
	}
	
	
	private final RpcDataSychronizationEventService<AnynodefeBackendName> rpcDataSychronizationEventService;
	
	
	/**
	 * The adapter retains the backend selection service in its own constructor, before the
	 * synchronization service is created.
	 */
	private BackendSelectionRpcEventService(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, BackendSelectionService backendSelectionService,
		PbOptional<TraceAnchorFactory> anchorFactory)
	{
		super(SORT);
		AdapterImpl adapterImpl = new AdapterImpl(backendSelectionService);
		// The finally block also runs if newInstance throws, so a failed construction does not
		// leave the adapter's local reference held.
		try
		{
			this.rpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(BackendSelectionRpcEventService.class, adapterImpl, UPDATED_EVENT, eventTransferSession, signaler,
				anchorFactory);
		}
		finally
		{
			// drop the local reference; the event service keeps its own
			References.cleanup(adapterImpl);
		}
	}
	
	/**
	 * Rejects a null factory before taking the lock, then forwards it after the release check.
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory)
	{
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		
		// All three forwarding methods use the same monitor and the same release check, so they
		// run one at a time against the synchronization service.
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			this.rpcDataSychronizationEventService.completeAnchor(anchorFactory);
		}
	}
	
	public boolean isValueUpdatedEventEnabled()
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			return this.rpcDataSychronizationEventService.isValueUpdatedEventEnabled();
		}
	}
	
	public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			this.rpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
		}
	}
	
	/**
	 * Drops the reference to the synchronization service obtained in the constructor.
	 */
	@Override
	protected void onRelease()
	{
		References.cleanup(this.rpcDataSychronizationEventService);
	}
	
	/**
	 * Bridges the generic synchronization service to the backend selection service. Value reads
	 * and signalable registration pass straight through, and the service stays retained until this
	 * adapter is released.
	 */
	private static final class AdapterImpl
		extends BaseReferenceCountedObject
		implements RpcDataSychronizationEventService.Adapter<AnynodefeBackendName>
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);
		
		
		private final BackendSelectionService backendSelectionService;
		
		
		public AdapterImpl(BackendSelectionService backendSelectionService)
		{
			super(SORT);
			PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
			this.backendSelectionService = References.retain(backendSelectionService);
		}
		
		@Override
		public void addValueUpdatedSignalable(Signalable signalable)
		{
			this.backendSelectionService.addValueUpdatedSignalable(signalable);
		}
		
		@Override
		public void removeValueUpdatedSignalable(Signalable signalable)
		{
			this.backendSelectionService.removeValueUpdatedSignalable(signalable);
		}
		
		@Override
		public PbOptional<AnynodefeBackendName> getValue()
		{
			return this.backendSelectionService.getValue();
		}
		
		/**
		 * Returns false, and toTraceStore below throws if it is called anyway.
		 */
		@Override
		public boolean isToTraceStoreSupported()
		{
			return false;
		}
		
		@Override
		public PbStore toTraceStore(AnynodefeBackendName value)
		{
			throw new UnsupportedOperationException();
		}
		
		/**
		 * Returns false, and toResponseStore below throws if it is called anyway.
		 */
		@Override
		public boolean isToResponseStoreSupported()
		{
			return false;
		}
		
		@Override
		public PbStore toResponseStore(PbOptional<AnynodefeBackendName> value)
		{
			throw new UnsupportedOperationException();
		}
		
		/**
		 * Returns true only when the user-interface privilege equals AccessPrivilege.ACCESS. Any
		 * other value returns false. A null permissions object is rejected.
		 */
		@Override
		public boolean sendEvents(Permissions permissions)
		{
			PbArguments.checkNotNull(permissions, "permissions");
			
			return (permissions.getUserInterface() == AccessPrivilege.ACCESS);
		}
		
		/**
		 * Balances the retain taken in the constructor.
		 */
		@Override
		protected void onRelease()
		{
			References.cleanup(this.backendSelectionService);
		}
	}
}
