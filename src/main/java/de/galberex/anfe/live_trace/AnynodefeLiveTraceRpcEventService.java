package de.galberex.anfe.live_trace;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendsService;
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
import de.galberex.xzwo.ipc.access.IpcAccessData;

/**
 * RPC event service to send updates of the anynodefe live trace availability to clients. Use this as {@link
 * #newInstance newInstance} parameter of a {@link RpcServerEventTransferService}.
 *
 */
public final class AnynodefeLiveTraceRpcEventService extends BaseReferenceCountedObject {

	/** The sort. */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
	        AnynodefeModule.INSTANCE, AnynodefeLiveTraceRpcEventService.class);

	/** RPC event name for anynode live trace availability changed, {@value}. */
	private static final RpcEventName UPDATED_EVENT = RpcEventName
	        .newInstance("ANYNODEFE_ANYNODEFE_LIVE_TRACE_AVAILABLE_UPDATED");

	/**
	 * Creates an event service with the specified session event transfer session, backend service, and thread
	 * signaler. Typically the session event transfer session belongs to an {@link RpcServerEventTransferService}.
	 *
	 * @param eventTransferSession not {@code null}
	 * @param backendsService not {@code null}
	 * @param signaler not {@code null}
	 * @return not {@code null}
	 */
	public static AnynodefeLiveTraceRpcEventService newInstance( RpcServerClientSession eventTransferSession,
	        BackendsService backendsService,
	        UserDataUpdatedSignaler signaler ) {
		// Without an anchor factory no trace anchor is completed at creation; one can still be
		// completed later through completeAnchor.
		return newInstance( eventTransferSession, signaler, backendsService, PbOptional.empty( ) );
	}

	/**
	 * Creates an event service with the specified session event transfer session, backend service, and trace anchor
	 * factory. Typically the session event transfer session belongs to an {@link RpcServerEventTransferService}.
	 *
	 * @param eventTransferSession not {@code null}
	 * @param signaler not {@code null}
	 * @param backendsService not {@code null}
	 * @param anchorFactory not {@code null}
	 * @return not {@code null}
	 */
	public static AnynodefeLiveTraceRpcEventService newInstance( RpcServerClientSession eventTransferSession,
	        UserDataUpdatedSignaler signaler,
	        BackendsService backendsService,
	        TraceAnchorFactory anchorFactory ) {
		// Wraps the factory so all public constructors share one path; a null factory is not
		// accepted here.
		return newInstance( eventTransferSession, signaler, backendsService, PbOptional.of( anchorFactory ) );
	}

	/**
	 * Creates an event service with the specified session event transfer session, backend service, and trace anchor
	 * factory. Typically the session event transfer session belongs to an {@link RpcServerEventTransferService}.
	 *
	 * @param eventTransferSession not {@code null}
	 * @param signaler not {@code null}
	 * @param backendsService not {@code null}
	 * @param anchorFactory not {@code null}
	 * @return not {@code null}
	 */
	public static AnynodefeLiveTraceRpcEventService newInstance( RpcServerClientSession eventTransferSession,
	        UserDataUpdatedSignaler signaler,
	        BackendsService backendsService,
	        PbOptional<TraceAnchorFactory> anchorFactory ) {
		// The returned instance carries the caller's reference and must be released to drop the
		// synchronization service and, through it, the backend reference.
		return new AnynodefeLiveTraceRpcEventService( eventTransferSession, signaler, backendsService, anchorFactory );
	}

	/** The anynodefe live trace access data synchronization event service. Not {@code null}. Final. */
	private final RpcDataSychronizationEventService< IpcAccessData > fixRpcDataSychronizationEventService;

	/**
	 * Creates this service with the specified internal parameters.
	 *
	 * @param eventTransferSession not {@code null}
	 * @param signaler not {@code null}
	 * @param backendsService The backend service to use. Not {@code null}.
	 * @param anchorFactory The anchor factory to anchor. Not {@code null}.
	 */
	private AnynodefeLiveTraceRpcEventService( RpcServerClientSession eventTransferSession,
	        UserDataUpdatedSignaler signaler,
	        BackendsService backendsService,
	        PbOptional< TraceAnchorFactory > anchorFactory ) {

		// Super call
		super( SORT );

		// Set
		AdapterImpl adapterImpl = new AdapterImpl( backendsService );
		try {
			// The class, event name, session, signaler and optional anchor factory are passed
			// through unchanged; this service only adds the adapter that reads the backend access
			// data.
			this.fixRpcDataSychronizationEventService = RpcDataSychronizationEventService
			        .newInstance( AnynodefeLiveTraceRpcEventService.class, adapterImpl, UPDATED_EVENT,
			                eventTransferSession,
			                signaler,
			                anchorFactory );
		}
		finally {
			// The adapter is created with its own reference and the synchronization service
			// retains what it needs, so this reference is dropped whether or not creation
			// succeeds; on failure this also releases the adapter and its backend reference.
			References.cleanup( adapterImpl );
		}
	}

	/**
	 * Completes the specified anchor factory. Any operation that is performed after the anchor is completed is traced
	 * as child. The behavior is not specified and no trace event is generated if the anchor is completed multiple
	 * times.
	 *
	 * @param anchorFactory not {@code null}
	 */
	public void completeAnchor( TraceAnchorFactory anchorFactory ) {
		// Checked before taking the monitor so a null argument fails without touching released
		// state.
		PbArguments.checkNotNull( anchorFactory, "anchorFactory" );
		// Every public member takes the monitor and checks release first, so no call reaches the
		// synchronization service after onRelease has cleaned it up.
		synchronized ( this.isMonitor ) {
			checkReleased( );
			this.fixRpcDataSychronizationEventService.completeAnchor( anchorFactory );
		}
	}

	/**
	 * See {@link RpcDataSychronizationEventService#isValueUpdatedEventEnabled()}.
	 *
	 * @return see {@link RpcDataSychronizationEventService#isValueUpdatedEventEnabled()}
	 *
	 */
	public boolean isValueUpdatedEventEnabled( ) {
		synchronized ( this.isMonitor ) {
			checkReleased( );

			return this.fixRpcDataSychronizationEventService.isValueUpdatedEventEnabled( );
		}
	}

	/**
	 * See {@link RpcDataSychronizationEventService#setValueUpdatedEventEnabled(boolean)}.
	 *
	 * @param enabled see {@link RpcDataSychronizationEventService#setValueUpdatedEventEnabled(boolean)}
	 *
	 */
	public void setValueUpdatedEventEnabled( boolean enabled ) {
		synchronized ( this.isMonitor ) {
			checkReleased( );

			this.fixRpcDataSychronizationEventService.setValueUpdatedEventEnabled( enabled );
		}
	}

	@Override
	protected void onRelease( ) {
		// Only the synchronization service is owned here; the adapter reference was already
		// dropped in the constructor.
		References.cleanup( this.fixRpcDataSychronizationEventService );
	}

	/**
	 * Adapter implementation.
	 *
	 * @threadSafety Class : This class is immutable and therefore thread safe.
	 *
	 */
	private static final class AdapterImpl extends BaseReferenceCountedObject
	        implements RpcDataSychronizationEventService.Adapter< IpcAccessData > {

		/** The sort. */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
		        .newInstance( AnynodefeModule.INSTANCE, AdapterImpl.class );

		/** The backend service. Not {@code null}. Final. */
		private final BackendsService fixBackendsService;

		/**
		 * Creates this adapter with the specified backend service.
		 *
		 * @param backendsService not {@code null}
		 */
		public AdapterImpl( BackendsService backendsService ) {

			// Super call
			super( SORT );

			// Check
			PbArguments.checkNotNull( backendsService, "backendsService" );

			// Set
			this.fixBackendsService = References.retain( backendsService );
		}

		@Override
		public void addValueUpdatedSignalable( Signalable signalable ) {
			// Value change notifications come straight from the backend access data signal, so
			// each backend update can cause an event to subscribed clients.
			this.fixBackendsService.addAnynodefeAccessDataUpdatedSignalable( signalable );
		}

		@Override
		public void removeValueUpdatedSignalable( Signalable signalable ) {
			this.fixBackendsService.removeAnynodefeAccessDataUpdatedSignalable( signalable );
		}

		@Override
		public PbOptional< IpcAccessData > getValue( ) {
			// An empty value means the live trace access data is currently unavailable.
			return this.fixBackendsService.getAnynodefeAccessData( );
		}

		@Override
		public boolean isToTraceStoreSupported( ) {
			// Access data is written to the trace in full through its own store.
			return true;
		}

		@Override
		public PbStore toTraceStore( IpcAccessData value ) {
			PbArguments.checkNotNull( value, "value" );

			return value.store( );
		}

		@Override
		public boolean isToResponseStoreSupported( ) {
			// Responses never carry the value through this adapter, so toResponseStore must not be
			// reached while this returns false.
			return false;
		}

		@Override
		public PbStore toResponseStore( PbOptional< IpcAccessData > value ) {

			// Reached only if a caller ignores isToResponseStoreSupported.
			throw new UnsupportedOperationException( );
		}

		@Override
		public boolean sendEvents( Permissions permissions ) {
			PbArguments.checkNotNull( permissions, "permissions" );

			// Events need exact ACCESS for both user interface and tracing; administration is not
			// required here, unlike fetching the access data itself.
			return ( ( permissions.getUserInterface( ) == AccessPrivilege.ACCESS ) &&
			         ( permissions.getTracing( ) == AccessPrivilege.ACCESS ) );
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see de.galberex.base.refcount.BaseReferenceCountedObject#onRelease()
		 */
		@Override
		protected void onRelease( ) {
			// Balances the retain in the constructor; this is the only reference the adapter
			// holds.
			References.cleanup( this.fixBackendsService );
		}
	}
}
