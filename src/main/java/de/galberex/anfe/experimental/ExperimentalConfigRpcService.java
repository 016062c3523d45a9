/*
 * Serves one RPC function that returns the experimental configuration as a store, but only to
 * callers whose user-interface privilege is ACCESS. The public class is a reference-counted shell
 * around Imp, which owns all the resources. Imp registers the function with the registrar so that
 * matching requests land in its own request queue, and a task woken by that queue drains and
 * answers them under Imp's monitor. Releasing the shell halts the task and then drops Imp, whose
 * release unregisters the function and releases each retained collaborator.
 */
package de.galberex.anfe.experimental;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public final class ExperimentalConfigRpcService
		extends BaseReferenceCountedObject
{
	public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, ExperimentalConfigRpcService.class );
		
	/**
	 * These convenience overloads all lead to the PbOptional variant; without an anchor factory no
	 * anchor is created for the trace stream until completeAnchor is called.
	 */
	public static ExperimentalConfigRpcService newInstance(
			ExperimentalConfigService experimentalConfigService, RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement )
	{
		return newInstance( experimentalConfigService, rpcFunctionRegistrar, userManagement, PbOptional.empty() );
	}
		
	public static ExperimentalConfigRpcService newInstance(
			ExperimentalConfigService experimentalConfigService, RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
			TraceAnchorFactory anchorFactory )
	{
		return newInstance( experimentalConfigService, rpcFunctionRegistrar, userManagement, PbOptional.of( anchorFactory ) );
	}
		
	public static ExperimentalConfigRpcService newInstance(
			ExperimentalConfigService experimentalConfigService, RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
			PbOptional<TraceAnchorFactory> anchorFactory )
	{
		return new ExperimentalConfigRpcService( experimentalConfigService, rpcFunctionRegistrar, userManagement, anchorFactory );
	}
		
	private final Imp imp;

	private ExperimentalConfigRpcService(
			ExperimentalConfigService experimentalConfigService, RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
			PbOptional<TraceAnchorFactory> anchorFactory )
	{
		super( SORT );
		imp = Imp.newInstance( experimentalConfigService, rpcFunctionRegistrar, userManagement, anchorFactory );
	}
	
	public void completeAnchor( TraceAnchorFactory anchorFactory )
	{
		// The released check runs under the shell's own monitor before forwarding, so a released
		// shell never reaches Imp.
		synchronized ( isMonitor )
		{
			checkReleased();
			imp.completeAnchor( anchorFactory );
		}
	}
	
	@Override
	protected void onRelease()
	{
		// The task is halted before Imp is cleaned up, so no run starts while Imp's release is
		// dropping the queue and collaborators.
		imp.halt();
		References.cleanup( imp );
	}
	
	static final class Imp
			extends BaseReferenceCountedObject
	{
		public static final ReferenceCountedObjectSort SORT =
				ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, Imp.class );
	
		public static Imp newInstance(
				ExperimentalConfigService experimentalConfigService, RpcFunctionRegistrar rpcFunctionRegistrar,
				UserManagement userManagement, PbOptional<TraceAnchorFactory> anchorFactory )
		{
			Imp instance = new Imp( experimentalConfigService, rpcFunctionRegistrar, userManagement, anchorFactory );
			// start runs only after the constructor has finished, because it hands the finished
			// instance to the task as its closure and only then lets the queue wake the task;
			// requests arriving before that stay queued.
			instance.start();
			
			return instance;
		}

		/**
		 * Name under which the function is registered, and against which each polled request is
		 * matched.
		 */
		private static final RpcFunction GET_EXPERIMENTALCONFIG_FUNCTION =
				RpcFunction.newInstance( "ANYNODEFE_GET_EXPERIMENTAL_CONFIG" );

		private final TraceStream isTrs;
		private final Task isTask;
		private final ExperimentalConfigService fixExpirementalConfigService;
		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;
		
		/**
		 * Receives every request the registrar routes to the function; only the task polls it.
		 */
		private final RpcRequestQueue intRequestQueue;

		private Imp(
				ExperimentalConfigService experimentalConfigService, RpcFunctionRegistrar rpcFunctionRegistrar,
				UserManagement userManagement, PbOptional<TraceAnchorFactory> anchorFactory )
		{
			super( SORT );
			isTrs = Trace.newStream( ExperimentalConfigRpcService.class );
			isTask = Task.newInstance( new TaskFunc() );

			intRequestQueue = RpcRequestQueue.newInstance();

			PbArguments.checkNotNull( experimentalConfigService, "experimentalConfigService" );
			PbArguments.checkNotNull( rpcFunctionRegistrar, "rpcFunctionRegistrar" );
			PbArguments.checkNotNull( userManagement, "userManagement" );
			PbArguments.checkNotNull( anchorFactory, "anchorFactory" );
			if ( anchorFactory.isPresent() )
			{
				anchorFactory.get().createAndComplete( isTrs );
			}
			
			// Each collaborator retained here is released again in onRelease; the config service's
			// trace is anchored through this stream's parent anchor factory.
			fixExpirementalConfigService = References.retain( experimentalConfigService );
			fixExpirementalConfigService.completeAnchor( isTrs.parentAnchorFactory() );
			
			fixRpcFunctionRegistrar = References.retain( rpcFunctionRegistrar );
			// The queue already exists when the function is registered, so requests arriving from
			// here on are buffered until start connects the task.
			fixRpcFunctionRegistrar.addFunction( GET_EXPERIMENTALCONFIG_FUNCTION, intRequestQueue );
			
			fixUserManagement = References.retain( userManagement );
		}
		
		public void completeAnchor( TraceAnchorFactory anchorFactory )
		{
			PbArguments.checkNotNull( anchorFactory, "anchorFactory" );
			synchronized ( isMonitor )
			{
				checkReleased();

				anchorFactory.createAndComplete( isTrs );
			}
		}
		
		public void halt()
		{
			synchronized ( isMonitor )
			{
				checkReleased();

				isTask.halt();
				isTrs.append( getClass(), "halt", "Task halt." );
			}
		}
		
		@Override
		protected void onRelease()
		{
			synchronized ( isMonitor )
			{
				isTrs.append( getClass(), "onRelease", "Release" );

				// The function is unregistered and the task detached from the queue before the
				// references are dropped; the trace stream is cleaned up last, so the release line
				// above can still be written.
				fixRpcFunctionRegistrar.removeFunction( GET_EXPERIMENTALCONFIG_FUNCTION );
				
				intRequestQueue.removeCanPollAlertable( isTask.asAlertable() );

				References.cleanup( fixExpirementalConfigService );
				References.cleanup( fixRpcFunctionRegistrar );
				References.cleanup( fixUserManagement );
				References.cleanup( intRequestQueue );
				
				References.cleanup( isTrs );
			}
		}
		
		private void start()
		{
			isTask.setClosure( this );
			intRequestQueue.addCanPollAlertable( isTask.asAlertable() );
		}
		
		private final class TaskFunc
				implements Task.TaskFunction
		{
			public void run( Task task )
			{
				synchronized ( isMonitor )
				{
					checkReleased();
					
					// Drains all queued requests in one pass; the first empty poll ends the loop.
					while ( true )
					{
						PbOptional<RpcRequest> request = intRequestQueue.poll();
						try
						{
							if ( !request.isPresent() )
							{
								break;
							}

							request.get().completeAnchor( isTrs.childAnchorFactory() );
							
							if ( request.get().getFunction().equals( GET_EXPERIMENTALCONFIG_FUNCTION ) )
							{
								processGetExpirementalConfig( request.get() );
							}
							else
							{
								isTrs.setNotable();
								isTrs.appendFmt( getClass(), "run", "Unexpected request: %s", request.get().getFunction() );
								// Any function other than the registered one is logged as notable
								// and answered with an internal server error instead of being left
								// pending.
								request.get().completeWithInternalServerError();
							}
						}
						finally
						{
							// The finally clause releases each polled optional, including the
							// empty one that ends the loop, whether or not processing threw.
							References.cleanup( request );
						}
					}

					// After draining, the task's alertable is added to the queue again, as start
					// did the first time, so the next request wakes the task.
					intRequestQueue.addCanPollAlertable( isTask.asAlertable() );
				}
			}

			private void processGetExpirementalConfig( RpcRequest request )
			{
				PbArguments.checkNotNull( request, "request" );

				// The lookup may give an empty optional, which is passed to User.getPermissions
				// unchanged; the finally clause releases it on every path.
				PbOptional<User> user = fixUserManagement.lookup( request.initiatingUser() );
				try
				{
					Permissions permissions = User.getPermissions( user );
					// Any privilege other than ACCESS gets a no-permission error, and the config
					// is then never read.
					if ( permissions.getUserInterface() != AccessPrivilege.ACCESS )
					{
						isTrs.setNotable();
						isTrs.appendFmt(
								getClass(), "processGetExpirementalConfig", "User has no permission to get the experimental config. User: %s",
								User.getDisplayNameTrs( user ) );
						request.completeWithError( AnynodefeNoPermissionRpcException.newInstance( "No permission to get the experimental config." ) );
						return;
					}
					
					final ExperimentalConfig config = fixExpirementalConfigService.getConfig();
					// The reply is the stored form of whatever config the service holds at this
					// moment, read under the service's monitor.
					request.complete( config.store() );
				}
				finally
				{
					References.cleanup( user );
				}
			}
		}
	}
}
