/*
 * Serves five RPC functions that read, write and probe the SIP capture agent configuration and
 * acquire or release exclusive access to it, forwarding each call to the backend returned by the
 * backend selection service. On start, Imp registers all five functions against one request queue,
 * and its task is woken when that queue can be polled. Each run drains the queue, checks the
 * caller's permissions and refreshes the session. Get and release are then answered at once, while
 * set, probe and acquire are handed to coroutines that later runs resume when their backend
 * futures end. One random exclusive-access token per Imp is shared by set, acquire, release and
 * teardown.
 */
package de.galberex.anfe.sip_capture;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.MonitorBackendException;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.sipcap.SipcapProbeOptions;
import de.galberex.xzwo.sipcap.SipcapProbeResult;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.XzwoSystemIncompatibleException;

/**
 * Public handle around Imp. All request handling, state and lifecycle work lives in Imp and runs
 * on the task supplied by AsyncHaltTaskTemplate.
 */
public final class SipCaptureAgentsRpcService extends AsyncHaltTaskTemplate
{
	/**
	 * Reference-counting sort that identifies instances of the outer service class.
	 */
	public static final ReferenceCountedObjectSort SORT;
	/**
	 * Lists all five functions served here, each mapped to the default duration value. The map is
	 * exposed for callers and is not read again in this class.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
	
	private static final RpcFunction GET_SIP_CAPTURE_AGENTS = RpcFunction.newInstance("ANYNODEFE_GET_SIP_CAPTURE_AGENTS");
	private static final RpcFunction SET_SIP_CAPTURE_AGENTS = RpcFunction.newInstance("ANYNODEFE_SET_SIP_CAPTURE_AGENTS");
	private static final RpcFunction PROBE_SIP_CAPTURE_AGENT = RpcFunction.newInstance("ANYNODEFE_PROBE_SIP_CAPTURE_AGENT");
	/**
	 * The wire name is used exactly as written. Changing the string changes the RPC function name
	 * that clients must call.
	 */
	private static final RpcFunction ACQUIRE_SIP_CAPTURE_AGENTS_EXCLUSIVE_ACCESS = RpcFunction.newInstance("ANYNODEFE_AQUIRE_SIP_CAPTURE_AGENTS_EXCLUSIVE_ACCESS");
	private static final RpcFunction RELEASE_SIP_CAPTURE_AGENTS_EXCLUSIVE_ACCESS = RpcFunction.newInstance("ANYNODEFE_RELEASE_SIP_CAPTURE_AGENTS_EXCLUSIVE_ACCESS");
	
	static
	{
		SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, SipCaptureAgentsRpcService.class);
		
		// A mutable builder is filled first and then frozen into the immutable public map.
		final java.util.HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder;
		
		rpcFunctionsBuilder = new java.util.HashMap<RpcFunction, PbDefaultable<PbDuration>>();
		
		rpcFunctionsBuilder.put(GET_SIP_CAPTURE_AGENTS, PbDefaultable.<PbDuration>getDefault());
		rpcFunctionsBuilder.put(SET_SIP_CAPTURE_AGENTS, PbDefaultable.<PbDuration>getDefault());
		rpcFunctionsBuilder.put(PROBE_SIP_CAPTURE_AGENT, PbDefaultable.<PbDuration>getDefault());
		rpcFunctionsBuilder.put(ACQUIRE_SIP_CAPTURE_AGENTS_EXCLUSIVE_ACCESS, PbDefaultable.<PbDuration>getDefault());
		rpcFunctionsBuilder.put(RELEASE_SIP_CAPTURE_AGENTS_EXCLUSIVE_ACCESS, PbDefaultable.<PbDuration>getDefault());
		
		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}
	
	/**
	 * Builds the Imp and then the public wrapper around it. The finally drops the reference this
	 * method holds on imp even if construction throws, so imp's lifetime then depends only on the
	 * references the service keeps.
	 */
	public static SipCaptureAgentsRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
																												final UserManagement userManagement,
																												final BackendSelectionService backendSelectionService,
																												final TraceAnchorFactory anchorFactory)
	{
		final Imp imp;
		
		imp = new Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);
		try
		{
			return new SipCaptureAgentsRpcService(imp);
		}
		finally
		{
			References.cleanup(imp);
		}
	}

	private SipCaptureAgentsRpcService(final Imp imp)
	{
		super(SORT, imp);
	}

	/**
	 * Holds the dependencies, the request queue and the pending coroutines, and runs each request
	 * on the task thread.
	 */
	final static class Imp extends AsyncHaltTaskTemplate.Imp
	{
		public static final ReferenceCountedObjectSort SORT	= ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);

		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendSelectionService fixBackendSelectionService;
		/**
		 * Random token created once per Imp. It identifies this instance's exclusive-access claim
		 * in the set, acquire and release backend calls and in the release done at teardown.
		 */
		private final ExclusiveAccessToken fixToken = ExclusiveAccessToken.newRandomInstance();
		
		/**
		 * Single queue shared by all five registered functions. runImpl tells requests apart by
		 * their function.
		 */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		/**
		 * Coroutines for set, probe and acquire that are still waiting on a backend future. Each
		 * run advances them.
		 */
		private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();
		
		private Imp(final RpcFunctionRegistrar rpcFunctionRegistrar,
								final UserManagement userManagement,
								final BackendSelectionService backendSelectionService,
                final TraceAnchorFactory anchorFactory)
		{
			super(SORT, SipCaptureAgentsRpcService.class, anchorFactory);
			
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			
			// Each dependency is retained for the life of Imp and is given a trace anchor built
			// from this task's parent anchor factory. The matching cleanups run in onReleaseImpl.
			this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			this.fixRpcFunctionRegistrar.completeAnchor(this.isTrs.parentAnchorFactory());
			
			this.fixUserManagement = References.retain(userManagement);
			this.fixUserManagement.completeAnchor(this.isTrs.parentAnchorFactory());
			
			this.fixBackendSelectionService = References.retain(backendSelectionService);
			this.fixBackendSelectionService.completeAnchor(this.isTrs.parentAnchorFactory());
		}
		/**
		 * Unregisters every function and the queue alertable before the base preparation runs, so
		 * no new requests are routed here and the queue no longer wakes the task while it shuts
		 * down.
		 */
		@Override
		protected void onReleasePreparationImpl()
		{
			this.isTrs.append(getClass(), "onRelease", "Release");
			
			this.fixRpcFunctionRegistrar.removeFunction(GET_SIP_CAPTURE_AGENTS);
			this.fixRpcFunctionRegistrar.removeFunction(SET_SIP_CAPTURE_AGENTS);
			this.fixRpcFunctionRegistrar.removeFunction(PROBE_SIP_CAPTURE_AGENT);
			this.fixRpcFunctionRegistrar.removeFunction(ACQUIRE_SIP_CAPTURE_AGENTS_EXCLUSIVE_ACCESS);
			this.fixRpcFunctionRegistrar.removeFunction(RELEASE_SIP_CAPTURE_AGENTS_EXCLUSIVE_ACCESS);
			this.intRequestQueue.removeCanPollAlertable(this.isTask.asAlertable());
			
			super.onReleasePreparationImpl();
		}
		/**
		 * Releases any exclusive access held under fixToken, so a claim made by this instance does
		 * not outlive it. This must come before the selection service is cleaned up, because that
		 * service supplies the backend used for the release.
		 */
		@Override
		protected void onReleaseImpl()
		{
			final Backend<?,?> backend = this.fixBackendSelectionService.getBackend();
			try
			{
				backend.anynodemonConfigService().releaseSipCaptureAgentsExclusiveAccess(this.fixToken);
			}
			finally
			{
				References.cleanup(backend);
			}
			
			References.cleanup(this.fixBackendSelectionService);
			References.cleanup(this.fixRpcFunctionRegistrar);
			References.cleanup(this.fixUserManagement);
			References.cleanup(this.intRequestQueue);
			
			super.onReleaseImpl();
		}

		/**
		 * The base start runs first. Then the functions are registered and the alertable is added,
		 * so requests can only reach a started task.
		 */
		@Override
		protected void startImpl()
		{
			super.startImpl();

			this.fixRpcFunctionRegistrar.addFunction(GET_SIP_CAPTURE_AGENTS, this.intRequestQueue);
			this.fixRpcFunctionRegistrar.addFunction(SET_SIP_CAPTURE_AGENTS, this.intRequestQueue);
			this.fixRpcFunctionRegistrar.addFunction(PROBE_SIP_CAPTURE_AGENT, this.intRequestQueue);
			this.fixRpcFunctionRegistrar.addFunction(ACQUIRE_SIP_CAPTURE_AGENTS_EXCLUSIVE_ACCESS, this.intRequestQueue);
			this.fixRpcFunctionRegistrar.addFunction(RELEASE_SIP_CAPTURE_AGENTS_EXCLUSIVE_ACCESS, this.intRequestQueue);
			
			this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
		}

		/**
		 * Drains every queued request in one pass and then advances the pending coroutines. When a
		 * halt has been requested, this run is also the last.
		 */
		@Override
		protected void runImpl()
		{
			super.runImpl();
			// Incoming requests
			while (true)
			{
				final PbOptional<RpcRequest> request;
				
				request = this.intRequestQueue.poll();
				try
				{
					// An empty optional means the queue is drained and ends the loop. The finally
					// still cleans up the empty optional.
					if (request.isPresent() == false)
					{
						break;
					}
					
					// Gives the request a trace anchor that is a child of this task's anchor.
					request.get().completeAnchor(this.isTrs.childAnchorFactory());
					
					if (request.get().getFunction().equals(GET_SIP_CAPTURE_AGENTS))
					{
						processGetSipCaptureAgents(request.get());
					}
					else if (request.get().getFunction().equals(SET_SIP_CAPTURE_AGENTS))
					{
						processSetSipCaptureAgents(request.get());
					}
					else if (request.get().getFunction().equals(PROBE_SIP_CAPTURE_AGENT))
					{
						processProbeSipCaptureAgents(request.get());
					}
					else if (request.get().getFunction().equals(ACQUIRE_SIP_CAPTURE_AGENTS_EXCLUSIVE_ACCESS))
					{
						processAcquireExclusiveAccess(request.get());
					}
					else if (request.get().getFunction().equals(RELEASE_SIP_CAPTURE_AGENTS_EXCLUSIVE_ACCESS))
					{
						processReleaseExclusiveAccess(request.get());
					}
					else
					{
						// Reached only for a function other than the five registered ones. The
						// request is logged as notable and answered with an internal server error.
						this.isTrs.setNotable();
						this.isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
						
						request.get().completeWithInternalServerError();
					}
				}
				finally
				{
					References.cleanup(request);
				}
			}
			// Re-registers the task's alertable once the queue is empty, so requests that arrive
			// later wake the task again.
			this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
			
			// Normally each pending coroutine is advanced once. When halting, every coroutine must
			// finish in this pass, as asserted, before haltTask is called.
			if (this.extHalt == false)
			{
				this.intPendingCoroutines.processAll();
			}
			else
			{
				this.intPendingCoroutines.processAllAndAssertEmpty();
				
				haltTask();
			}
		}
		/**
		 * Needs user-interface access plus read access in both monitoring and configuration mode.
		 * The backend call is synchronous, so the request is answered before this method returns.
		 */
		private void processGetSipCaptureAgents(final RpcRequest request)
		{
			PbArguments.checkNotNull(request, "request");
			
			final String method = "processGetSessionEstablishmentOptions";
			final PbOptional<User> user;

			// The lookup result may be empty. User.getPermissions takes the optional as is, and
			// the user reference is released before any backend work starts.
			user = this.fixUserManagement.lookup(request.initiatingUser());
			try
			{
				final Permissions permissions;
				
				permissions = User.getPermissions(user);
				
				if (permissions.getUserInterface().includes(AccessPrivilege.ACCESS) == false ||
							permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_ACCESS) == false ||
							permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS) == false)
				{
					this.isTrs.setNotable();
					this.isTrs.appendFmt(getClass(), method, "User has no permission to get the SIP Capture Agents. User: %s", User.getDisplayNameTrs(user));
					
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the SIP Capture Agents."));
					
					return;
				}
			}
			finally
			{
				References.cleanup(user);
			}
			// The session is refreshed only after the permission check passes, so a rejected
			// caller does not keep a session alive.
			request.sessionOrCreateSession().refresh();
			
			final Backend<?, ?> backend = this.fixBackendSelectionService.getBackend();
			try
			{
				// If the backend returns data, its stored form becomes the response payload. If it
				// returns an empty optional, the caller gets a reason error saying the agents are
				// not available.
				final PbOptional<SipCaptureAgentTableSystemData> sipCaptureAgentsSystemdata = backend.anynodemonConfigService().getSipCaptureAgents();
				if (sipCaptureAgentsSystemdata.isPresent())
				{
					request.complete(sipCaptureAgentsSystemdata.get().store(false, true));
					
					return;
				}
				this.isTrs.setNotable();
				this.isTrs.append(getClass(), method, "The SIP Capture Agents are not available.");
				
				request.completeWithError(AnynodefeReasonRpcException.newInstance("The SIP Capture Agents are not available."));
			}
			finally
			{
				References.cleanup(backend);
			}
		}
		/**
		 * Needs read-write access in both monitoring and configuration mode, which is stricter
		 * than the get handler. The payload is decoded here, and the backend write runs in a
		 * coroutine.
		 */
		private void processSetSipCaptureAgents(final RpcRequest request)
		{
			PbArguments.checkNotNull(request, "request");
			
			final String method = "processSetSessionEstablishmentOptions";
			final PbOptional<User> user;

			user = this.fixUserManagement.lookup(request.initiatingUser());
			try
			{
				final Permissions permissions;
				
				permissions = User.getPermissions(user);
				
				if (permissions.getUserInterface().includes(AccessPrivilege.ACCESS) == false ||
							permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) == false ||
							permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) == false)
				{
					this.isTrs.setNotable();
					this.isTrs.appendFmt(getClass(), method, "User has no permission to modify the SIP Capture Agents. User: %s", User.getDisplayNameTrs(user));
					
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to modify the SIP Capture Agents."));
					
					return;
				}
			}
			finally
			{
				References.cleanup(user);
			}
			request.sessionOrCreateSession().refresh();
			
			final SipCaptureAgentTableSystemData newValue;
			
			try
			{
				// A payload that cannot be restored is answered with bad request, and the backend
				// is never called.
				newValue = SipCaptureAgentTableSystemData.restore(request.getPayload());
			}
			catch (final PbRestorationException e)
			{
				this.isTrs.appendBuffer(getClass(), method, "Failed to restore SIP capture agent data.", e, false);
				
				request.completeWithBadRequest();
				
				return;
			}
			final Backend<?, ?> backend = this.fixBackendSelectionService.getBackend();
			try
			{
				// The coroutine retains the backend itself, so dropping this method's reference in
				// the finally does not end the coroutine's use of it.
				this.intPendingCoroutines.add(new SetSipCaptureAgentsCoroutine(this, request, backend, newValue));
			}
			finally
			{
				References.cleanup(backend);
			}
		}
		/**
		 * Advanced once per task run until the backend write ends. Then it answers the request and
		 * sets its result, which marks it done.
		 */
		private static final class SetSipCaptureAgentsCoroutine extends PbNoExceptCoroutine<PbVoid>
		{
			private final Imp fixImp;
			private final RpcRequest fixRequest;
			private final Backend<?,?> fixBackend;
			private final SipCaptureAgentTableSystemData fixNewValue;
			
			/**
			 * Null until the first process call. After that it holds the backend future, which
			 * tells a first call apart from a resumed one.
			 */
			private PbFutureResult<SipCaptureAgentTableSystemData, PbException> intSetValueResult;
			
			public SetSipCaptureAgentsCoroutine(final Imp closure,
																	 final RpcRequest request,
					      									 final Backend<?,?> backend,
					      									 final SipCaptureAgentTableSystemData value)
			{
				this.fixImp = References.retain(closure);
				this.fixRequest = References.retain(request);
				this.fixBackend = References.retain(backend);
				this.fixNewValue = value;
			}
			@Override
			protected void processImpl()
			{
				final String method = "processImpl";
				
				// On the first call, starts the write with this Imp's token and the restored
				// system identifier and data. It also asks the future to signal the task when it
				// ends, which triggers another run that resumes this coroutine.
				if (this.intSetValueResult == null)
				{
					this.intSetValueResult = this.fixBackend.anynodemonConfigService().setSipCaptureAgents(this.fixImp.fixToken, this.fixNewValue.getSystemIdentifier(), this.fixNewValue.getData());
					this.intSetValueResult.addEndSignalable(this.fixImp.isTask.asSignalable());
				}
				
				// While the write is still running, the coroutine returns without a result and
				// stays pending.
				if (this.intSetValueResult.isEnd() == false)
				{
					return;
				}
				try
				{
					// The value is not needed; get is called only to surface a failure.
					// Incompatibility is caught before the general PbException so it gets its own
					// reason message, and every other failure becomes an internal server error.
					this.intSetValueResult.get();
				}
				catch (final XzwoSystemIncompatibleException e)
				{
					this.fixImp.isTrs.appendBuffer(getClass(), method, "Failed to modify the SIP capture agents.", e, false);
					
					this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Failed to modify the SIP capture agents. XZWO-System is incompatible."));
					
					setResult(PbVoid.getInstance());
					
					return;
				}
				catch (final PbException e)
				{
					this.fixImp.isTrs.appendBuffer(getClass(), method, "Failed to modify the SIP capture agents.", e, false);
					
					this.fixRequest.completeWithInternalServerError();
					
					setResult(PbVoid.getInstance());
					
					return;
				}
				this.fixImp.isTrs.append(getClass(), method, "Successfully modified the SIP capture agents.");
				
				this.fixRequest.complete();
				
				setResult(PbVoid.getInstance());
			}
			/**
			 * Drops the three references taken in the constructor. fixNewValue was not retained,
			 * so it is not cleaned up.
			 */
			@Override
			protected boolean releaseImpl()
			{
				References.cleanup(this.fixImp);
				References.cleanup(this.fixRequest);
				References.cleanup(this.fixBackend);
				
				return super.releaseImpl();
			}
		}
		/**
		 * Needs the same read-write permissions as set. The probe options are decoded from the
		 * payload, traced, and handed to a coroutine.
		 */
		private void processProbeSipCaptureAgents(final RpcRequest request)
		{
			PbArguments.checkNotNull(request, "request");
			
			final String method = "processProbeSessionEstablishmentOptions";
			final PbOptional<User> user;
			
			user = this.fixUserManagement.lookup(request.initiatingUser());
			try
			{
				final Permissions permissions;
				
				permissions = User.getPermissions(user);
				
				if (permissions.getUserInterface().includes(AccessPrivilege.ACCESS) == false ||
							permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) == false ||
							permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) == false)
				{
					this.isTrs.setNotable();
					this.isTrs.appendFmt(getClass(), method, "User has no permission to probe the SIP Capture Agents. User: %s", User.getDisplayNameTrs(user));
					
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to probe the SIP Capture Agents."));
					
					return;
				}
			}
			finally
			{
				References.cleanup(user);
			}
			request.sessionOrCreateSession().refresh();
			
			final SipcapProbeOptions probeOptions;
			
			probeOptions = SipcapProbeOptions.restore(request.getPayload());
			
			this.isTrs.appendBuffer(getClass(), method, "Probing SIP capture agent.", probeOptions, false);
			
			final Backend<?, ?> backend = this.fixBackendSelectionService.getBackend();
			try
			{
				this.intPendingCoroutines.add(new ProbeSipCaptureAgentCoroutine(this, request, backend, probeOptions));
			}
			finally
			{
				References.cleanup(backend);
			}
		}
		/**
		 * Runs a probe through anynodemonBackend rather than the config service, and no
		 * exclusive-access token is involved. It follows the same start, wait and answer steps as
		 * the set coroutine.
		 */
		private static final class ProbeSipCaptureAgentCoroutine extends PbNoExceptCoroutine<PbVoid>
		{
			private final Imp fixImp;
			private final RpcRequest fixRequest;
			private final Backend<?, ?> fixBackend;
			private final SipcapProbeOptions fixProbeOptions;
			
			private PbFutureResult<SipcapProbeResult, ? extends MonitorBackendException> intProbeResult;
			
			public ProbeSipCaptureAgentCoroutine(final Imp imp, final RpcRequest request, final Backend<?, ?> backend, final SipcapProbeOptions probeOptions)
			{
				this.fixImp = References.retain(imp);
				this.fixRequest = References.retain(request);
				this.fixBackend = References.retain(backend);
				this.fixProbeOptions = probeOptions;
			}
			@Override
			protected void processImpl()
			{
				final String method = "processImpl";
				
				if (this.intProbeResult == null)
				{
					// Starts the probe once and asks the future to signal the task when it ends.
					this.intProbeResult = this.fixBackend.anynodemonBackend().probeSipcap(this.fixProbeOptions);
					this.intProbeResult.addEndSignalable(this.fixImp.isTask.asSignalable());
				}
				if (this.intProbeResult.isEnd() == false)
				{
					return;
				}
				final SipcapProbeResult result;
				
				try
				{
					// A MonitorBackendException is logged and answered with an internal server
					// error. On success, the stored probe result becomes the response payload.
					result = this.intProbeResult.get();
				}
				catch (final MonitorBackendException e)
				{
					this.fixImp.isTrs.appendBuffer(getClass(), method, "Error probing SIP capture agent.", e, false);
					
					this.fixRequest.completeWithInternalServerError();
					
					setResult(PbVoid.getInstance());
					
					return;
				}
				this.fixImp.isTrs.appendBuffer(getClass(), method, "Successfully probed SIP capture agent.", result, false);
				
				this.fixRequest.complete(result.store());
				
				setResult(PbVoid.getInstance());
			}
			@Override
			protected boolean releaseImpl()
			{
				References.cleanup(this.fixImp);
				References.cleanup(this.fixRequest);
				References.cleanup(this.fixBackend);
				
				return super.releaseImpl();
			}
		}
		/**
		 * Needs read-write access in both modes. The acquire call to the backend is asynchronous,
		 * so the answer comes from AcquireExclusiveAccessCoroutine.
		 */
		private void processAcquireExclusiveAccess(final RpcRequest request)
		{
			PbArguments.checkNotNull(request, "request");

			final String method = "processAcquireExclusiveAccess";
			final PbOptional<User> user;

			user = this.fixUserManagement.lookup(request.initiatingUser());
			try
			{
				final Permissions permissions;

				permissions = User.getPermissions(user);

				if (permissions.getUserInterface().includes(AccessPrivilege.ACCESS) == false ||
						permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) == false ||
						permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) == false)
				{
					this.isTrs.setNotable();
					this.isTrs.appendFmt(getClass(), method, "User has no permission to modify the SIP Capture Agents. User: %s", User.getDisplayNameTrs(user));

					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to modify the SIP Capture Agents."));

					return;
				}
			}
			finally
			{
				References.cleanup(user);
			}
			request.sessionOrCreateSession().refresh();

			final Backend<?, ?> backend = this.fixBackendSelectionService.getBackend();
			try
			{
				this.intPendingCoroutines.add(new AcquireExclusiveAccessCoroutine(this, request, backend));
			}
			finally
			{
				References.cleanup(backend);
			}
		}
		/**
		 * Uses the same read-write permission check as acquire. The release is issued
		 * synchronously with this Imp's token.
		 */
		private void processReleaseExclusiveAccess(final RpcRequest request)
		{
			PbArguments.checkNotNull(request, "request");

			final String method = "processAcquireExclusiveAccess";
			final PbOptional<User> user;

			user = this.fixUserManagement.lookup(request.initiatingUser());
			try
			{
				final Permissions permissions;

				permissions = User.getPermissions(user);

				if (permissions.getUserInterface().includes(AccessPrivilege.ACCESS) == false ||
						permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) == false ||
						permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) == false)
				{
					this.isTrs.setNotable();
					this.isTrs.appendFmt(getClass(), method, "User has no permission to modify the SIP Capture Agents. User: %s", User.getDisplayNameTrs(user));

					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to modify the SIP Capture Agents."));

					return;
				}
			}
			finally
			{
				References.cleanup(user);
			}
			request.sessionOrCreateSession().refresh();

			final Backend<?, ?> backend = this.fixBackendSelectionService.getBackend();
			try
			{
				// Nothing from this call is inspected. The request is completed right after it, so
				// the caller gets success once the call returns.
				backend.anynodemonConfigService().releaseSipCaptureAgentsExclusiveAccess(this.fixToken);
			}
			finally
			{
				References.cleanup(backend);
			}
			request.complete();
		}
		/**
		 * Asks the backend for exclusive access under this Imp's token and answers the request
		 * once that attempt ends.
		 */
		private static final class AcquireExclusiveAccessCoroutine extends PbNoExceptCoroutine<PbVoid>
		{
			private final Imp fixImp;
			private final RpcRequest fixRequest;
			private final Backend<?, ?> fixBackend;

			/**
			 * Null until the first process call, after which it holds the pending acquire.
			 */
			private PbFutureResult<PbOptional<Void>, PbException> intAcquireExclusiveAccessResult = null;

			public AcquireExclusiveAccessCoroutine(final Imp closure,
					final RpcRequest request,
					final Backend<?, ?> backend)
			{
				this.fixImp = References.retain(closure);
				this.fixRequest = References.retain(request);
				this.fixBackend = References.retain(backend);
			}
			@Override
			protected void processImpl()
			{
				final String method = "processImpl";

				if (this.intAcquireExclusiveAccessResult == null)
				{
					// Requests access with this Imp's token and standard priority, and asks the
					// future to signal the task when it ends so a later run can finish this
					// coroutine.
					this.intAcquireExclusiveAccessResult = this.fixBackend.anynodemonConfigService().acquireSipCaptureAgentsExclusiveAccess(this.fixImp.fixToken, false, ExclusiveAccessPriority.STANDARD);
					this.intAcquireExclusiveAccessResult.addEndSignalable(this.fixImp.isTask.asSignalable());
				}

				if (this.intAcquireExclusiveAccessResult.isEnd() == false)
				{
					return;
				}
				try
				{
					// Only success or failure matters; the optional value is discarded. Any
					// PbException becomes a reason error that tells the user another session may
					// hold access and that access should be possible again after about three
					// minutes.
					this.intAcquireExclusiveAccessResult.get();
				}
				catch (final PbException e)
				{
					this.fixImp.isTrs.appendBuffer(getClass(), method, "Failed to acquire exclusive SIP capture agent access.", e, false);

					this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Exclusive access to the SIP capture agent configuration could not be granted.\n\n" +
							"Another session may currently be active, or the previous session was not properly closed (e.g., due to a closed browser tab). Access should be possible again after approximately 3 minutes."));

					setResult(PbVoid.getInstance());

					return;
				}
				this.fixImp.isTrs.append(getClass(), method, "Successfully acquired SIP capture agent exclusive access.");

				this.fixRequest.complete();

				setResult(PbVoid.getInstance());
			}
			/**
			 * Releases the Imp, request and backend references retained in the constructor.
			 */
			@Override
			protected boolean releaseImpl()
			{
				References.cleanup(this.fixImp);
				References.cleanup(this.fixRequest);
				References.cleanup(this.fixBackend);

				return super.releaseImpl();
			}
		}
	}
}
