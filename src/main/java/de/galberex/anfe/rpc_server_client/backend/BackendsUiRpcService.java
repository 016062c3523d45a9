/*
 * Serves two RPC functions to one client session: a read of the backend UI status and a probe of a
 * backend's IPC access data. The task loop in runImpl recomputes the status whenever permissions,
 * the backend selection or the UI status signal a change, sends an update event when it differs,
 * and then drains the shared request queue. Status requests are answered at once from the cached
 * status. Probe requests become coroutines in a pending list that the same loop advances until
 * their asynchronous probe ends. On halt, no more requests are taken and the task halts only once
 * the pending coroutines report they are done.
 */
package de.galberex.anfe.rpc_server_client.backend;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.ui.BackendsUiService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.config.interprocess_communication.access.InterprocessCommunicationAccessProbeResult;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcExceptionSeverity;
import de.galberex.anfe.rpc.RpcLookupUtils;
import de.galberex.anfe.rpc.RpcParameterUtils;
import de.galberex.anfe.rpc.RpcPermissionsUtils;
import de.galberex.anfe.rpc.RpcRequestCompletedException;
import de.galberex.anfe.rpc.RpcResponseUtils;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo.ipc.access.IpcAccessProbeResult;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.HashMap;

/**
 * Reference-counted task wrapper built only through newInstance; all state and behaviour live in
 * the nested Imp.
 */
public final class BackendsUiRpcService extends AsyncHaltTaskTemplate
{
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
		.newInstance(AnynodefeModule.INSTANCE, BackendsUiRpcService.class);

	/**
	 * Each function this service registers, mapped to a default duration value; filled once in the
	 * static block and immutable afterwards.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

	private static final RpcFunction BACKEND_UI_GET_STATUS_FUNCTION = RpcFunction
		.newInstance("ANYNODEFE_BACKEND_UI_GET_STATUS");
	/**
	 * Besides guarding the status request, runImpl uses this to decide whether a status is
	 * computed at all, so a client without UI access sees an empty status.
	 */
	private static final Permissions BACKEND_UI_GET_STATUS_MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
		.setUserInterface(AccessPrivilege.ACCESS)
		.build();

	private static final RpcFunction BACKEND_UI_PROBE_IPC_ACCESS_FUNCTION = RpcFunction
		.newInstance("ANYNODEFE_BACKEND_UI_PROBE_IPC_ACCESS");
	private static final Permissions BACKEND_UI_PROBE_IPC_ACCESS_MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
		// User interface access is needed.
		.setUserInterface(AccessPrivilege.ACCESS)
		// Administration access is needed.
		.setAdministration(AccessPrivilege.ACCESS)
		// Read access for list of backends is needed.
		.setBackends(ReadWriteAccessPrivilege.READ_ACCESS)
		.build();

	/**
	 * Sent to the client session each time the cached status changes, including when it turns
	 * empty.
	 */
	private static final RpcEventName BACKEND_UI_STATUS_UPDATED_EVENT = RpcEventName
		.newInstance("ANYNODEFE_BACKEND_UI_STATUS_UPDATED");

	static
	{
		HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
		rpcFunctionsBuilder.put(BACKEND_UI_GET_STATUS_FUNCTION, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(BACKEND_UI_PROBE_IPC_ACCESS_FUNCTION, PbDefaultable.getDefault());
		RPC_FUNCTIONS = ImmutableMap
			.copyOf(rpcFunctionsBuilder);
	}

	/**
	 * The finally block drops the reference held by the local imp on both the success and the
	 * exception path.
	 */
	public static BackendsUiRpcService newInstance(
		final RpcFunctionRegistrar rpcFunctionRegistrar,
		final UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
		final UserManagement userManagement,
		final BackendsService backendsService,
		final BackendSelectionService backendSelectionService,
		final BackendsUiService backendsUiService,
		final TraceAnchorFactory parentAnchorFactory)
	{
		final Imp imp = new Imp(rpcFunctionRegistrar, rpcServerClientUserPermissionsService, userManagement,
			backendsService, backendSelectionService, backendsUiService, parentAnchorFactory);
		try
		{
			return new BackendsUiRpcService(imp);
		}
		finally
		{
			References.cleanup(imp);
		}
	}

	private BackendsUiRpcService(final Imp imp)
	{
		super(SORT, imp);
	}

	/**
	 * Casts the inherited imp field, which the constructor always fills with an Imp.
	 */
	private Imp imp()
	{
		return (Imp)imp;
	}

	private static final class Imp extends AsyncHaltTaskTemplate.Imp
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(AnynodefeModule.INSTANCE, BackendsUiRpcService.Imp.class);

		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserDataUpdatedSignaler fixRpcServerClientUserPermissionsService;
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;
		private final BackendSelectionService fixBackendSelectionService;
		private final BackendsUiService fixBackendsUiService;

		/**
		 * Last status computed by runImpl; it stays empty before the first run and while the
		 * client lacks BACKEND_UI_GET_STATUS_MINIMUM_PERMISSIONS. processBackendUiGetStatus
		 * answers from this cache.
		 */
		private PbOptional<BackendUiStatus> intStatus = PbOptional.empty();

		/**
		 * Both functions share this one queue, so runImpl must dispatch on the request's function.
		 */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		private PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

		private Imp(
			final RpcFunctionRegistrar rpcFunctionRegistrar,
			final UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
			final UserManagement userManagement,
			final BackendsService backendsService,
			final BackendSelectionService backendSelectionService,
			final BackendsUiService backendsUiService,
			final TraceAnchorFactory parentAnchorFactory)
		{
			super(SORT, BackendsUiRpcService.class, parentAnchorFactory);

			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backendsService, "backendsService");
			PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
			PbArguments.checkNotNull(backendsUiService, "backendsUiService");

			fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			fixRpcFunctionRegistrar.completeAnchor(isTrs.parentAnchorFactory());
			// Functions are registered during construction, so requests can arrive before start;
			// they wait in the queue until the first run.
			fixRpcFunctionRegistrar.addFunction(BACKEND_UI_GET_STATUS_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(BACKEND_UI_PROBE_IPC_ACCESS_FUNCTION, intRequestQueue);

			fixRpcServerClientUserPermissionsService = References.retain(rpcServerClientUserPermissionsService);
			fixRpcServerClientUserPermissionsService.completeAnchor(isTrs.parentAnchorFactory());

			fixUserManagement = References.retain(userManagement);
			fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

			fixBackendsService = References.retain(backendsService);
			fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());

			fixBackendSelectionService = References.retain(backendSelectionService);
			fixBackendSelectionService.completeAnchor(isTrs.parentAnchorFactory());

			fixBackendsUiService = References.retain(backendsUiService);
			fixBackendsUiService.completeAnchor(isTrs.parentAnchorFactory());
		}

		@Override
		protected void startImpl()
		{
			// Only schedules the task; all work happens in runImpl.
			isTask.schedule();
		}

		@Override
		protected void runImpl()
		{
			final String trsMethod = "runImpl";

			// When a halt is requested, queued requests are left alone and only the pending probe
			// coroutines are driven. If processAll returns false, this run ends and halting waits
			// for a later run.
			haltRequested:
			{
				if(!extHalt)
					break haltRequested;
				if(!intPendingCoroutines.processAll())
					return;
				haltTask();
				return;
			}

			PbOptional<BackendUiStatus> status = PbOptional.empty();

			// The status is only provided if the client has the required permissions.
			fixRpcServerClientUserPermissionsService.addPermissionsUpdatedSignalable(isTask.asSignalable());
			final Permissions permissions = fixRpcServerClientUserPermissionsService.getPermissions();
			if(permissions.includes(BACKEND_UI_GET_STATUS_MINIMUM_PERMISSIONS))
			{
				// The selection and UI status are only subscribed to while the client holds the
				// permission.
				fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());
				fixBackendsUiService.addStatusUpdatedSignalable(isTask.asSignalable());
				status = PbOptional.of(
					BackendUiStatus.Builder.newInstance()
						.setSelectedName(fixBackendSelectionService.getValue())
						.setInfos(fixBackendsUiService.getStatus())
						.build());
			}

			// Example: a client loses UI access, so status becomes empty while intStatus is
			// present; the trace property is deleted, the event is sent, and the next status
			// request completes without a status.
			if(!status.equals(intStatus))
			{
				intStatus = status;

				if(intStatus.isPresent())
				{
					isTrs.setProperty("status", intStatus.get().store());
				}
				else
				{
					isTrs.delProperty("status");
				}
				fixRpcServerClientUserPermissionsService.session().send(BACKEND_UI_STATUS_UPDATED_EVENT);
			}

			// Process all pending requests.
			while(true)
			{
				final PbOptional<RpcRequest> request = intRequestQueue.poll();
				try
				{
					if(!request.isPresent())
						break;
					request.get().completeAnchor(isTrs.childAnchorFactory());
					if(request.get().getFunction().equals(BACKEND_UI_GET_STATUS_FUNCTION))
					{
						processBackendUiGetStatus(request.get());
					}
					else if(request.get().getFunction().equals(BACKEND_UI_PROBE_IPC_ACCESS_FUNCTION))
					{
						intPendingCoroutines.add(new BackendUiProbeIpcAccessCoroutine(request.get()));
					}
					else
					{
						// Any other function gets an unknown-function response.
						RpcResponseUtils.completeWithUnknownFunction(request.get(), isTrs, getClass(), trsMethod);
					}
				}
				finally
				{
					References.cleanup(request);
				}
			}
			// Registered only after draining, so a request queued from now on schedules another
			// run.
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());

			// Runs after the drain so coroutines added in this run take their first step at once.
			intPendingCoroutines.processAll();
		}

		private void processBackendUiGetStatus(final RpcRequest request)
		{
			final String trsMethod = "processBackendUiGetStatus";

			PbArguments.checkNotNull(request, "request");

			try
			{
				// A failed check completes the request itself and signals this with
				// RpcRequestCompletedException, so returning here is enough.
				RpcPermissionsUtils.checkPermissions(request, isTrs, getClass(), trsMethod,
					fixUserManagement, BACKEND_UI_GET_STATUS_MINIMUM_PERMISSIONS, "get the backends status.");
			}
			catch(RpcRequestCompletedException e)
			{
				return;
			}

			// The cached status goes under the "status" key; with no status the request completes
			// with no payload.
			if(intStatus.isPresent())
			{
				final PbStore.Builder result = PbStore.Builder.newInstance();
				result.setStore("status", intStatus.get().store());
				request.complete(result.build());
			}
			else
			{
				request.complete();
			}
		}

		@Override
		protected void onReleaseImpl()
		{
			// Functions are removed first so no new requests reach the queue before it is cleared
			// and released.
			fixRpcFunctionRegistrar.removeFunction(BACKEND_UI_GET_STATUS_FUNCTION);
			fixRpcFunctionRegistrar.removeFunction(BACKEND_UI_PROBE_IPC_ACCESS_FUNCTION);
			intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
			intRequestQueue.clear();

			References.cleanup(fixRpcFunctionRegistrar);
			References.cleanup(fixRpcServerClientUserPermissionsService);
			References.cleanup(fixUserManagement);
			References.cleanup(fixBackendsService);
			References.cleanup(fixBackendSelectionService);
			References.cleanup(fixBackendsUiService);

			References.cleanup(intRequestQueue);

			super.onReleaseImpl();
		}

		/**
		 * Works in two phases: the first call checks permissions, looks up the backend and starts
		 * the probe; later calls, woken by the probe's end signal, read its outcome. Each
		 * finishing path completes the request and sets a result.
		 */
		private final class BackendUiProbeIpcAccessCoroutine extends PbNoExceptCoroutine<PbVoid>
		{
			private final RpcRequest fixRequest;

			/**
			 * Null until the probe has been started, so it also marks which phase processImpl is
			 * in.
			 */
			private PbFutureResult<PbOptional<IpcAccessProbeResult>, PbException> intResult;

			private BackendUiProbeIpcAccessCoroutine(final RpcRequest request)
			{
				PbArguments.checkNotNull(request, "request");
				fixRequest = References.retain(request);
			}

			protected void processImpl()
			{
				final String trsMethod = "processImpl";

				if(intResult == null)
				{
					try
					{
						RpcPermissionsUtils.checkPermissions(fixRequest, isTrs, getClass(), trsMethod,
							fixUserManagement, BACKEND_UI_PROBE_IPC_ACCESS_MINIMUM_PERMISSIONS,
							"probe the backend IPC access data.");

						fixRequest.sessionOrCreateSession().refresh();

						// Like the permission check, these helpers end the coroutine through the
						// RpcRequestCompletedException catch below when they complete the request.
						final PbOptional<AnynodefeBackendName> backendName = RpcParameterUtils.getBackendName(fixRequest,
							isTrs, getClass(), trsMethod, "backendName");

						final Backend<?, ?> backend = RpcLookupUtils.lookupBackend(fixRequest, isTrs, getClass(),
							trsMethod, backendName, fixBackendsService);
						try
						{
							// The probe runs over the local backend's session, using the access
							// data of the requested backend.
							final XzwoSystemSession anynodeSession = RpcLookupUtils.lookupAnynodeSession(fixRequest,
								isTrs, getClass(), trsMethod, fixBackendsService.localBackend());
							try
							{
								final PbOptional<IpcAccessData> accessData =
									backend.anynodeSessionEstablisher().getIpcAccessData();
								// Missing access data is reported as an INFO-severity error rather
								// than as a failure of the service.
								if(!accessData.isPresent())
								{
									final String msg = String.format("There is no IPC access data available for the backend (\"%s\").",
										backend.getDisplayName());
									isTrs.appendNotable(getClass(), trsMethod, msg);
									fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(msg,
										AnynodefeReasonRpcExceptionSeverity.INFO));
									setResult(PbVoid.getInstance());
									return;
								}
								intResult = anynodeSession.ipc().accessProbe(accessData.get());
							}
							finally
							{
								References.cleanup(anynodeSession);
							}
						}
						finally
						{
							References.cleanup(backend);
						}
					}
					catch(RpcRequestCompletedException e)
					{
						setResult(PbVoid.getInstance());
						return;
					}

					// Wakes the task when the probe ends, so runImpl's processAll resumes this
					// coroutine.
					intResult.addEndSignalable(isTask.asSignalable());
				}

				// While the probe is still running, a halt request sets a halt exception instead
				// of waiting; releaseImpl then answers the request if it is still open.
				if(!intResult.isEnd())
				{
					if(extHalt)
						setHaltException();
					return;
				}

				final PbOptional<IpcAccessProbeResult> result;
				try
				{
					// An exception from the probe is logged and answered with an INFO-severity
					// error.
					result = intResult.get();
				}
				catch(PbException e)
				{
					final String msg =
						"anynode's attempt to derive the IPC client configuration from the IPC access data failed.";
					isTrs.appendExceptionNotable(getClass(), trsMethod, msg, e);
					fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(msg,
						AnynodefeReasonRpcExceptionSeverity.INFO));
					setResult(PbVoid.getInstance());
					return;
				}

				// An empty result means the probe finished but no connection could be made.
				if(!result.isPresent())
				{
					final String msg =
						"anynode was not able to establish a connection with the available IPC access data.";
					isTrs.appendNotable(getClass(), trsMethod, msg);
					fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(msg,
						AnynodefeReasonRpcExceptionSeverity.INFO));
					setResult(PbVoid.getInstance());
					return;
				}

				// This store only feeds the trace; the response sends the converted
				// InterprocessCommunicationAccessProbeResult instead.
				final PbStore resultStore =
					result.get().store(
						false,
						true,
						CsConfigurationVariant.ANYNODE);
				isTrs.appendBuffer(getClass(), trsMethod, "Probing backend IPC access data was successful", resultStore, false);

				fixRequest.complete(InterprocessCommunicationAccessProbeResult.fromXzwo(result.get()).store(false, true));
				setResult(PbVoid.getInstance());
			}

			/**
			 * Ensures every request gets an answer: one still open, for example after a halt
			 * mid-probe, is completed as service unavailable before the retained reference is
			 * dropped.
			 */
			@Override
			protected boolean releaseImpl()
			{
				if(!fixRequest.isCompleted())
					fixRequest.completeWithServiceUnavailable();
				References.cleanup(fixRequest);
				return true;
			}
		}
	}
}
