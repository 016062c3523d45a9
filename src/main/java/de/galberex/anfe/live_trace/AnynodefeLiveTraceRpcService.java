package de.galberex.anfe.live_trace;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.ipc.access.IpcAccessData;

import java.util.HashMap;

/**
 * RPC service that exposes functionally to configure and use the anynodefe live trace. Add this RPC service to an
 * {@link RpcServer}.
 *
 */
public final class AnynodefeLiveTraceRpcService extends BaseReferenceCountedObject {

	/** The reference count object sort. Not {@code null}. */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
	        .newInstance( AnynodefeModule.INSTANCE, AnynodefeLiveTraceRpcService.class );

	/**
	 * The RPC functions that are exposed by this service. Returns not {@code null}, not empty, with private ownership.
	 */
	public static final ImmutableMap< RpcFunction, PbDefaultable< PbDuration > > RPC_FUNCTIONS;

	/** The RPC function to check if the anynodefe live trace is available. Not {@code null}. */
	private static final RpcFunction ANYNODEFE_LIVE_TRACE_AVAILABLE_FUNCTION = RpcFunction
	        .newInstance( "ANYNODEFE_ANYNODEFE_LIVE_TRACE_AVAILABLE" );

	/** The RPC function to get the anynodefe live trace access data. Not {@code null}. */
	private static final RpcFunction GET_ANYNODEFE_LIVE_TRACE_ACCESS_DATA_FUNCTION = RpcFunction
	        .newInstance( "ANYNODEFE_GET_ANYNODEFE_LIVE_TRACE_ACCESS_DATA" );

	static {

		/*
		 * Rpc functions
		 */
		{
			// Both functions use the default timeout; the map is copied into an immutable one so
			// the public constant cannot be altered.
			HashMap< RpcFunction, PbDefaultable< PbDuration > > rpcFunctionsBuilder = new HashMap<>( );
			rpcFunctionsBuilder.put( ANYNODEFE_LIVE_TRACE_AVAILABLE_FUNCTION, PbDefaultable.getDefault( ) );
			rpcFunctionsBuilder.put( GET_ANYNODEFE_LIVE_TRACE_ACCESS_DATA_FUNCTION, PbDefaultable.getDefault( ) );
			RPC_FUNCTIONS = ImmutableMap.copyOf( rpcFunctionsBuilder );
		}
	}

	/**
	 * Creates this service with the specified internal parameters.
	 *
	 * @param userManagement The user management to use. Not {@code null}.
	 * @param backendsService The backend service to use. Not {@code null}.
	 * 
	 * @return not {@code null}, with private ownership
	 */
	public static AnynodefeLiveTraceRpcService newInstance( UserManagement userManagement,
	        BackendsService backendsService ) {
		return newInstance( userManagement, backendsService, PbOptional.empty( ) );
	}

	/**
	 * Creates this service with the specified internal parameters.
	 *
	 * @param userManagement The user management to use. Not {@code null}.
	 * @param backendsService The backend service to use. Not {@code null}.
	 * @param anchorFactory The anchor factory to anchor. Not {@code null}.
	 * 
	 * @return not {@code null}, with private ownership
	 */
	public static AnynodefeLiveTraceRpcService newInstance( UserManagement userManagement,
	        BackendsService backendsService,
	        TraceAnchorFactory anchorFactory ) {
		return newInstance( userManagement, backendsService, PbOptional.of( anchorFactory ) );
	}

	/**
	 * Creates this service with the specified internal parameters.
	 *
	 * @param userManagement The user management to use. Not {@code null}.
	 * @param backendsService The backend service to use. Not {@code null}.
	 * @param anchorFactory The anchor factory to anchor. Not {@code null}.
	 * 
	 * @return not {@code null}, with private ownership
	 */
	public static AnynodefeLiveTraceRpcService newInstance( UserManagement userManagement,
	        BackendsService backendsService,
	        PbOptional< TraceAnchorFactory > anchorFactory ) {
		return new AnynodefeLiveTraceRpcService( userManagement, backendsService, anchorFactory );
	}

	/** The implementation. Not {@code null}. Final, owned. */
	private final Imp imp;

	/**
	 * Creates this service with the specified internal parameters.
	 *
	 * @param userManagement The user management to use. Not {@code null}.
	 * @param backendsService The backend service to use. Not {@code null}.
	 * @param anchorFactory The anchor factory to anchor. Not {@code null}.
	 */
	private AnynodefeLiveTraceRpcService( UserManagement userManagement,
	        BackendsService backendsService,
	        PbOptional< TraceAnchorFactory > anchorFactory ) {

		// Super call
		super( SORT );

		// Set
		this.imp = Imp.newInstance( userManagement, backendsService, anchorFactory );
	}

	/**
	 * Completes the specified anchor factory. Any operation that is performed after the anchor is completed is traced
	 * as child. The behavior is not specified and no trace event is generated if the anchor is completed multiple
	 * times.
	 *
	 * @param anchorFactory not {@code null}
	 */
	public void completeAnchor( TraceAnchorFactory anchorFactory ) {
		synchronized ( this.isMonitor ) {
			checkReleased( );

			this.imp.completeAnchor( anchorFactory );
		}
	}

	/**
	 * Transfers the specified request to this service for processing. The caller needs to ensure that the specified
	 * request is completed successfully. For example the request can be completed in success with service unavailable.
	 *
	 * @param request The request. Not {@code null}.
	 */
	public void transferRequest( RpcRequest request ) {
		// Checked outside the monitor so a null request fails before the release check.
		PbArguments.checkNotNull( request, "request" );

		synchronized ( this.isMonitor ) {
			checkReleased( );

			this.imp.transferRequest( request );
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.galberex.base.refcount.BaseReferenceCountedObject#onRelease()
	 */
	@Override
	protected void onRelease( ) {
		// The task is halted before the implementation is released so no further request
		// processing starts on an object being cleaned up, as Imp requires.
		this.imp.halt( );
		References.cleanup( this.imp );
	}

	/**
	 * The implementation. Internal specification: The request task handles the requests. An instance must be
	 * deactivated by calling {@link #halt halt} before onRelease is called.
	 *
	 * @threadSafety Class : This class is not thread-safe.
	 *
	 */
	static final class Imp extends BaseReferenceCountedObject {

		/** The reference count object sort. Not {@code null}. */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
		        .newInstance( AnynodefeModule.INSTANCE, Imp.class );

		/**
		 * Creates this service with the specified internal parameters.
		 *
		 * @param userManagement The user management to use. Not {@code null}.
		 * @param backendsService The backend service to use. Not {@code null}.
		 * @param anchorFactory The anchor factory to anchor. Not {@code null}.
		 */
		public static Imp newInstance( UserManagement userManagement,
		        BackendsService backendsService,
		        PbOptional< TraceAnchorFactory > anchorFactory ) {

			// Create instance
			Imp instance = new Imp( userManagement, backendsService, anchorFactory );

			// Start
			instance.start( );

			// Returned only after start has set the task closure and registered the queue alert,
			// so requests offered from now on wake the task.
			return instance;
		}

		/** The trace stream. Not {@code null}. Final. */
		private final TraceStream isTrs = Trace.newStream( AnynodefeLiveTraceRpcService.class );

		/** The task. Not null. Final, owned, closure is this. */
		private final Task isTask = Task.newInstance( new TaskFunc( ) );

		/** The user management reference. Not {@code null}. Final. */
		@SuppressWarnings("squid:S1699")
		private final UserManagement fixUserManagement;

		/** The backend service reference. Not {@code null}. Final. */
		@SuppressWarnings("squid:S1699")
		private final BackendsService fixBackendsService;

		/** The request queue. Not {@code null}. Final, owned. */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance( );

		/**
		 * Creates this service with the specified internal parameters.
		 *
		 * @param userManagement The user management to use. Not {@code null}, not released.
		 * @param backendsService The backend service to use. Not {@code null}.
		 * @param anchorFactory The anchor factory to anchor. Not {@code null}.
		 */
		private Imp( UserManagement userManagement,
		        BackendsService backendsService,
		        PbOptional< TraceAnchorFactory > anchorFactory ) {

			// Super call
			super( SORT );

			// Check
			PbArguments.checkNotNull( userManagement, "userManagement" );
			PbArguments.checkNotNull( backendsService, "backendsService" );
			PbArguments.checkNotNull( anchorFactory, "anchorFactory" );

			// Trace
			if ( anchorFactory.isPresent( ) ) {
				// Completing the anchor at construction makes all later trace output of this
				// stream a child of the caller's trace.
				anchorFactory.get( ).createAndComplete( this.isTrs );
			}

			// Set
			this.fixUserManagement = References.retain( userManagement );
			// Both services are retained so they stay alive until onRelease, which cleans up
			// exactly these references.
			this.fixBackendsService = References.retain( backendsService );
		}

		/**
		 * Completes the specified anchor factory. Any operation that is performed after the anchor is completed is
		 * traced as child. The behavior is not specified and no trace event is generated if the anchor is completed
		 * multiple times. May be called before {@link #halt halt}.
		 *
		 * @param anchorFactory not {@code null}
		 */
		public void completeAnchor( TraceAnchorFactory anchorFactory ) {
			PbArguments.checkNotNull( anchorFactory, "anchorFactory" );
			synchronized ( this.isMonitor ) {
				checkReleased( );

				anchorFactory.createAndComplete( this.isTrs );
			}
		}

		/**
		 * Halts this task. Halting the task means that ongoing request processing might be completed but no new request
		 * processing is started.
		 */
		public void halt( ) {
			synchronized ( this.isMonitor ) {
				checkReleased( );

				// After halt, queued requests are no longer processed; they are completed when the
				// queue is cleaned up in onRelease, not here.
				this.isTask.halt( );
				this.isTrs.append( getClass( ), "halt", "Task halt." );
			}
		}

		/**
		 * Transfers the specified request to this task for processing. The caller needs to ensure that the specified
		 * request is completed successfully. For example the request can be completed in success with service
		 * unavailable.
		 *
		 * @param request The request. Not {@code null}.
		 */
		public void transferRequest( RpcRequest request ) {
			PbArguments.checkNotNull( request, "request" );

			synchronized ( this.isMonitor ) {
				checkReleased( );

				// A full or refusing queue leads to an immediate service unavailable answer, so
				// every transferred request is completed exactly once.
				if ( !this.intRequestQueue.offer( request ) ) {
					request.completeWithServiceUnavailable( );
				}
			}
		}

		/**
		 * Performs release operations: Release reference counted objects.
		 */
		@Override
		protected void onRelease( ) {
			synchronized ( this.isMonitor ) {
				this.isTrs.append( getClass( ), "onRelease", "Release" );

				References.cleanup( this.fixUserManagement );
				References.cleanup( this.fixBackendsService );
				References.cleanup( this.intRequestQueue );
				// The trace stream is cleaned last so the release message above is still written
				// to it.
				References.cleanup( this.isTrs );
			}
		}

		/**
		 * Starts setting the closure and register the alerters.
		 */
		private void start( ) {

			// Set closure
			this.isTask.setClosure( this );

			// Alerters
			this.intRequestQueue.addCanPollAlertable( this.isTask.asAlertable( ) );
		}

		/**
		 * The task function.
		 *
		 * @threadSafety Class : This class is not thread-safe.
		 *
		 */
		private final class TaskFunc implements Task.TaskFunction {

			/*
			 * (non-Javadoc)
			 *
			 * @see de.galberex.task.Task.TaskFunction#run(de.galberex.task.Task)
			 */
			@Override
			public void run( Task task ) {

				// Lock
				synchronized ( Imp.this.isMonitor ) {

					// Check release
					checkReleased( );

					// Process all requests. Get request.
					for ( ;; ) {
						// The queue is drained completely in one run; an empty poll ends the loop
						// and nothing is left waiting.
						PbOptional< RpcRequest > request = Imp.this.intRequestQueue.poll( );
						// The finally releases every polled request, including the empty result
						// that ends the loop.
						try {
							if ( !request.isPresent( ) ) {
								break;
							}

							// Complete the request anchor
							request.get( ).completeAnchor( Imp.this.isTrs.childAnchorFactory( ) );

							// Get service
							if ( request.get( ).getFunction( ).equals( ANYNODEFE_LIVE_TRACE_AVAILABLE_FUNCTION ) ) {
								processIsAvailable( request.get( ) );
							} // if
							else if ( request.get( ).getFunction( ).equals( GET_ANYNODEFE_LIVE_TRACE_ACCESS_DATA_FUNCTION ) ) {
								processGetAccessData( request.get( ) );
							} // else if
							else {
								// Unknown functions are marked notable and answered with an
								// internal server error, so the client still gets a reply.
								Imp.this.isTrs.setNotable( );
								Imp.this.isTrs.appendFmt( getClass( ), "run", "Unexpected request: %s",
										request.get( ).getFunction( ) );
								request.get( ).completeWithInternalServerError( );
							} // else
						} // try
						finally {
							// Releases this service's reference to the request after it has been
							// completed.
							References.cleanup( request );
						} // finally
					} // for

					// Alerters
					Imp.this.intRequestQueue.addCanPollAlertable( Imp.this.isTask.asAlertable( ) );
				} // synchronized
			}

			/**
			 * Requires user interface and tracing privileges that include ACCESS; the reply is the boolean
			 * "available", true only when the backend has access data.
			 */
			private void processIsAvailable( RpcRequest request ) {

				// Check
				PbArguments.checkNotNull( request, "request" );

				// Get user
				PbOptional< User > user = Imp.this.fixUserManagement.lookup( request.initiatingUser( ) );
				try {

					// Get permissions
					Permissions permissions = User.getPermissions( user );

					// Check permission
					if ( !permissions.getUserInterface( ).includes( AccessPrivilege.ACCESS ) ||
					     !permissions.getTracing( ).includes( AccessPrivilege.ACCESS ) ) {
						// A denied check is marked notable so the rejected user shows up in the
						// trace.
						Imp.this.isTrs.setNotable( );
						Imp.this.isTrs.appendFmt( getClass( ), "processIsAvailable",
								"User has no permission to check if the anynodefe live trace is available. User: %s",
								User.getDisplayNameTrs( user ) );
						request.completeWithError( AnynodefeNoPermissionRpcException
								.newInstance( "No permission to check if the anynodefe live trace is available." ) );
						return;
					} // if
				} // try
				finally {
					// The user reference is released in every path, including the early return
					// after a permission error.
					References.cleanup( user );
				} // finally

				PbStore.Builder payloadBuilder = PbStore.Builder.newInstance( );
				payloadBuilder.setValueBool( "available",
						Imp.this.fixBackendsService.getAnynodefeAccessData( ).isPresent( ) );

				request.complete( payloadBuilder.build( ) );
			}

			/**
			 * Requires user interface, tracing and administration privileges that include ACCESS;
			 * this is stricter than the availability check and the event permission.
			 */
			private void processGetAccessData( RpcRequest request ) {

				// Check
				PbArguments.checkNotNull( request, "request" );

				// Get user
				PbOptional< User > user = Imp.this.fixUserManagement.lookup( request.initiatingUser( ) );
				try {

					// Get permissions
					Permissions permissions = User.getPermissions( user );

					// Check permission
					if ( !permissions.getUserInterface( ).includes( AccessPrivilege.ACCESS ) ||
					     !permissions.getTracing( ).includes( AccessPrivilege.ACCESS ) ||
					     !permissions.getAdministration( ).includes( AccessPrivilege.ACCESS ) ) {
						Imp.this.isTrs.setNotable( );
						Imp.this.isTrs.appendFmt( getClass( ), "processGetAccessData",
								"User has no permission to get the anynodefe live trace access data. User: %s",
								User.getDisplayNameTrs( user ) );
						request.completeWithError( AnynodefeNoPermissionRpcException
								.newInstance( "No permission to get the anynodefe live trace access data." ) );
						return;
					} // if
				} // try
				finally {
					References.cleanup( user );
				} // finally

				// Refresh session
				request.sessionOrCreateSession( ).refresh( );

				// Get payload
				PbOptional< IpcAccessData > accessData = Imp.this.fixBackendsService.getAnynodefeAccessData( );
				// Without access data the request completes with an empty payload instead of an
				// error, so callers must treat a missing "accessData" entry as unavailable.
				if ( accessData.isPresent( ) ) {
					PbStore.Builder payloadBuilder = PbStore.Builder.newInstance( );
					payloadBuilder.setStore( "accessData", accessData.get( ).store( ) );
					request.complete( payloadBuilder.build( ) );
				}
				else {
					request.complete( );
				}
			}
		}
	}
}
