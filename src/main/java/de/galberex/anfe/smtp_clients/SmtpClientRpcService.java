/*
 * Serves six RPC functions that read, write and probe the SMTP client configuration of the
 * selected backend, and take or give up exclusive access to that configuration.
 * SmtpClientRpcService is a reference-counted shell that builds one Imp and releases it. Imp
 * registers every function against a single request queue, and a Task runs TaskFunc.run under
 * Imp's monitor to drain the queue, check the user's permissions and dispatch each request. Calls
 * that wait on the backend become pending operations: each one subscribes the task to its future's
 * end, so the task reruns and processAll lets the operation finish its request. One random
 * exclusive-access token per Imp is shared by the acquire, release and set paths, and exclusive
 * access is released on the held backend when the selection switches or Imp is released.
 */
package de.galberex.anfe.smtp_clients;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.rpc.AnynodefeXzwoIncompatibleRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.smtp.probe.SmtpClientProbeOptions;
import de.galberex.xzwo.smtp.probe.SmtpClientProbeResultOptions;
import de.galberex.xzwo.smtp.probe.SmtpClientProbeTlsOptions;
import de.galberex.xzwo.smtp.probe.SmtpClientProbeTlsResultOptions;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.XzwoSystemIncompatibleException;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.HashMap;

/**
 * Public entry point: all state lives in the Imp it owns, and this outer object only guards that
 * Imp's lifetime and forwards trace anchoring to it.
 */
public final class SmtpClientRpcService extends BaseReferenceCountedObject {
	
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE,
			SmtpClientRpcService.class);
	
	/**
	 * The six functions this service handles, each paired with the default duration value; Imp
	 * adds and removes the same six functions on the registrar.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
	private static final RpcFunction ACQUIRE_EXCLUSIVE_SMTP_CLIENT_CONFIG_ACCESS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_ACQUIRE_EXCLUSIVE_SMTP_CLIENT_CONFIG_ACCESS");
	private static final RpcFunction RELEASE_EXCLUSIVE_SMTP_CLIENT_CONFIG_ACCESS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_RELEASE_EXCLUSIVE_SMTP_CLIENT_CONFIG_ACCESS");
	private static final RpcFunction ANYNODEFE_PROBE_SMTP_CLIENT = RpcFunction.newInstance("ANYNODEFE_PROBE_SMTP_CLIENT");
	private static final RpcFunction ANYNODEFE_PROBE_SMTP_CLIENT_TLS = RpcFunction.newInstance("ANYNODEFE_PROBE_SMTP_CLIENT_TLS");
	private static final RpcFunction GET_SMTP_CLIENTS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_SMTP_CLIENTS");
	private static final RpcFunction SET_SMTP_CLIENTS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_SET_SMTP_CLIENTS");

	static {
		// Filled as a mutable map, then frozen by ImmutableMap.copyOf so the public field cannot
		// be changed afterwards.
		final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();

		rpcFunctionsBuilder.put(GET_SMTP_CLIENTS_FUNCTION, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(SET_SMTP_CLIENTS_FUNCTION, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(ANYNODEFE_PROBE_SMTP_CLIENT, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(ANYNODEFE_PROBE_SMTP_CLIENT_TLS, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(ACQUIRE_EXCLUSIVE_SMTP_CLIENT_CONFIG_ACCESS_FUNCTION, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(RELEASE_EXCLUSIVE_SMTP_CLIENT_CONFIG_ACCESS_FUNCTION, PbDefaultable.getDefault());

		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}

	/**
	 * Overload without a trace anchor: passes an empty optional, so Imp's trace stream stays
	 * unanchored until completeAnchor is called.
	 */
	public static SmtpClientRpcService newInstance(
			final RpcFunctionRegistrar rpcFunctionRegistrar,
			final UserManagement userManagement,
			final BackendsService backendsService,
			final BackendSelectionService backendSelectionService) {
		return newInstance(
				rpcFunctionRegistrar,
				userManagement,
				backendsService,
				backendSelectionService,
				PbOptional.<TraceAnchorFactory>empty());
	}
	
	/**
	 * Overload that wraps the given anchor factory so Imp completes its trace stream while it is
	 * being constructed.
	 */
	public static SmtpClientRpcService newInstance(
			final RpcFunctionRegistrar rpcFunctionRegistrar,
			final UserManagement userManagement,
			final BackendsService backendsService,
			final BackendSelectionService backendSelectionService,
			final TraceAnchorFactory anchorFactory) {
		return newInstance(
				rpcFunctionRegistrar,
				userManagement,
				backendsService,
				backendSelectionService,
				PbOptional.of(anchorFactory));
	}
	
	/**
	 * Every overload ends here; the constructor does nothing but create the Imp.
	 */
	public static SmtpClientRpcService newInstance(
			final RpcFunctionRegistrar rpcFunctionRegistrar,
			final UserManagement userManagement,
			final BackendsService backendsService,
			final BackendSelectionService backendSelectionService,
			final PbOptional<TraceAnchorFactory> anchorFactory) {
		return new SmtpClientRpcService(
				rpcFunctionRegistrar,
				userManagement,
				backendsService,
				backendSelectionService,
				anchorFactory);
	}

	/**
	 * Created in the constructor and never replaced; cleaned up only in onRelease.
	 */
	private final Imp imp;
	
	private SmtpClientRpcService(
			final RpcFunctionRegistrar rpcFunctionRegistrar,
			final UserManagement userManagement,
			final BackendsService backendsService,
			final BackendSelectionService backendSelectionService,
			final PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		imp = Imp.newInstance(
				rpcFunctionRegistrar,
				userManagement,
				backendsService,
				backendSelectionService,
				anchorFactory);
	}
	
	/**
	 * Checks this outer object under its own monitor, then forwards; Imp checks its own released
	 * state again before it anchors.
	 */
	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		synchronized (isMonitor) {
			checkReleased();
			imp.completeAnchor(anchorFactory);
		}
	}
	
	@Override
	protected void onRelease() {
		// The task is halted before the Imp reference is dropped, so it stops being driven while
		// Imp's registrations and references are being cleaned up.
		imp.halt();
		References.cleanup(imp);
	}
	
	/**
	 * Holds the registrations, the task, the request queue, the pending operations and the current
	 * backend; every entry point and the task body synchronize on isMonitor and call checkReleased
	 * first.
	 */
	static final class Imp extends BaseReferenceCountedObject {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE,
				Imp.class);

		/**
		 * Construction and start are split: start hands this object to the task and subscribes the
		 * task to the queue, so that only happens once the constructor has finished.
		 */
		public static Imp newInstance(
				final RpcFunctionRegistrar rpcFunctionRegistrar,
				final UserManagement userManagement,
				final BackendsService backendsService,
				final BackendSelectionService backendSelectionService,
				final PbOptional<TraceAnchorFactory> anchorFactory) {
			final Imp instance = new Imp(
					rpcFunctionRegistrar,
					userManagement,
					backendsService,
					backendSelectionService,
					anchorFactory);
			instance.start();
			return instance;
		}

		/**
		 * A single stream, named after the outer class, that Imp, its task and every pending
		 * operation write to.
		 */
		private final TraceStream isTrs = Trace.newStream(SmtpClientRpcService.class);
		/**
		 * The field initializer builds TaskFunc, an inner class that reads Imp's fields when it
		 * runs.
		 */
		private final Task isTask = Task.newInstance(new TaskFunc());
		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;
		private final BackendSelectionService fixBackendSelectionService;
		/**
		 * One random token per Imp; acquire, release, set and onRelease all pass this same token
		 * to the backend's config service.
		 */
		private final ExclusiveAccessToken fixToken = ExclusiveAccessToken.newRandomInstance();
		/**
		 * The backend the task last took from the selection service; replaced in run when the
		 * selection changes, and used by get, acquire, release and onRelease.
		 */
		private Backend<?, ?> intBackend;
		/**
		 * Shared by all six functions; run tells requests apart by their function.
		 */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		/**
		 * Operations that wait on a backend future; run calls processAll on them after each drain
		 * of the queue.
		 */
		private final ReferenceCountedPendingOperationList intPendingOperations =
				ReferenceCountedPendingOperationList.newInstance();

		private Imp(
				final RpcFunctionRegistrar rpcFunctionRegistrar,
				final UserManagement userManagement,
				final BackendsService backendsService,
				final BackendSelectionService backendSelectionService,
				final PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backendsService, "backendsService");
			PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			// Without a factory, the stream can still be anchored later through completeAnchor.
			if (anchorFactory.isPresent()) {
				anchorFactory.get().createAndComplete(isTrs);
			}
			// Retained before any function is added, so the registrar stays alive while Imp has
			// functions registered with it.
			fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			fixRpcFunctionRegistrar.addFunction(
					GET_SMTP_CLIENTS_FUNCTION,
					intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(SET_SMTP_CLIENTS_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(
					ANYNODEFE_PROBE_SMTP_CLIENT,
					intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(
					ANYNODEFE_PROBE_SMTP_CLIENT_TLS,
					intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(
					ACQUIRE_EXCLUSIVE_SMTP_CLIENT_CONFIG_ACCESS_FUNCTION,
					intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(
					RELEASE_EXCLUSIVE_SMTP_CLIENT_CONFIG_ACCESS_FUNCTION,
					intRequestQueue);
			// Each service is retained here and cleaned up in onRelease, so Imp owns one reference
			// to each.
			fixUserManagement = References.retain(userManagement);
			fixBackendsService = References.retain(backendsService);
			fixBackendSelectionService = References.retain(backendSelectionService);
			// Imp owns the reference returned here: run swaps it out with References.copy, and
			// onRelease cleans it up.
			intBackend = fixBackendSelectionService.getBackend();
		}

		/**
		 * Lets a caller anchor the trace stream after construction, when the public overload
		 * without a factory was used.
		 */
		public void completeAnchor(final TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			synchronized (isMonitor) {
				checkReleased();
				anchorFactory.createAndComplete(isTrs);
			}
		}

		/**
		 * Stops the task only; unregistering the functions and dropping references happen in
		 * onRelease.
		 */
		public void halt() {
			synchronized (isMonitor) {
				checkReleased();
				isTask.halt();
				isTrs.append(getClass(), "halt", "Task halt.");
			}
		}

		@Override
		protected void onRelease() {
			// Exclusive access is released on intBackend before that reference is cleaned up; the
			// functions are removed before the registrar is cleaned up; and the task's alertable
			// is removed before the queue is cleaned up.
			synchronized (isMonitor) {
				isTrs.append(getClass(), "onRelease", "Release");
				// Gives up any exclusive access held under this Imp's token, so the backend does
				// not keep it for an owner that no longer exists.
				intBackend.anynodemonConfigService().releaseSmtpClientsExclusiveAccess(fixToken);
				fixRpcFunctionRegistrar.removeFunction(ANYNODEFE_PROBE_SMTP_CLIENT);
				fixRpcFunctionRegistrar.removeFunction(ANYNODEFE_PROBE_SMTP_CLIENT_TLS);
				fixRpcFunctionRegistrar.removeFunction(GET_SMTP_CLIENTS_FUNCTION);
				fixRpcFunctionRegistrar.removeFunction(SET_SMTP_CLIENTS_FUNCTION);
				fixRpcFunctionRegistrar.removeFunction(ACQUIRE_EXCLUSIVE_SMTP_CLIENT_CONFIG_ACCESS_FUNCTION);
				fixRpcFunctionRegistrar.removeFunction(RELEASE_EXCLUSIVE_SMTP_CLIENT_CONFIG_ACCESS_FUNCTION);
				intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
				References.cleanup(fixRpcFunctionRegistrar);
				References.cleanup(fixUserManagement);
				References.cleanup(intBackend);
				References.cleanup(fixBackendsService);
				References.cleanup(fixBackendSelectionService);
				References.cleanup(intRequestQueue);
				References.cleanup(intPendingOperations);
				References.cleanup(isTrs);
			}
		}

		/**
		 * Sets Imp as the task's closure, then lets the queue alert the task when requests can be
		 * polled.
		 */
		private void start() {
			isTask.setClosure(this);
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
		}

		/**
		 * The task body: each run syncs the backend, handles every queued request, re-arms the
		 * wakeups and advances the pending operations.
		 */
		private final class TaskFunc implements Task.TaskFunction {

			@Override
			public void run(final Task task) {
				synchronized (isMonitor) {
					checkReleased();
					// Subscribed again on every run, just as the queue alertable is re-added at
					// the end, so a later change of the selection reruns the task.
					fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());
					// The reference from getBackend is always cleaned up in the finally block; on
					// a switch, References.copy makes intBackend hold the new backend instead.
					final Backend<?, ?> newBackend = fixBackendSelectionService.getBackend();
					try {
						// On a backend switch, give up the exclusive access held on the previous one.
						if (!newBackend.equals(intBackend)) {
							intBackend.anynodemonConfigService().releaseSmtpClientsExclusiveAccess(fixToken);
							intBackend = References.copy(intBackend, newBackend);
						}
					} finally {
						References.cleanup(newBackend);
					}
					// Polls until the queue is empty; each polled optional, including the empty
					// one that ends the loop, is cleaned up in the finally block.
					while (true) {
						final PbOptional<RpcRequest> request = intRequestQueue.poll();
						try {
							if (!request.isPresent()) {
								break;
							}
							// Each request's trace is anchored under Imp's stream before it is
							// handled, so its entries nest under this service.
							request.get().completeAnchor(isTrs.childAnchorFactory());
							// Dispatch is by equality with the six registered function constants.
							if (request.get().getFunction().equals(GET_SMTP_CLIENTS_FUNCTION)) {
								processGetSmtpClients(request.get());
							} else if (request.get().getFunction().equals(SET_SMTP_CLIENTS_FUNCTION)) {
								processSetSmtpClients(request.get());
							} else if (request.get().getFunction().equals(ANYNODEFE_PROBE_SMTP_CLIENT)) {
								processSMTPProbe(request.get());
							} else if (request.get().getFunction().equals(ANYNODEFE_PROBE_SMTP_CLIENT_TLS)) {
								processSMTPProbeTls(request.get());
							} else if (request.get().getFunction().equals(ACQUIRE_EXCLUSIVE_SMTP_CLIENT_CONFIG_ACCESS_FUNCTION)) {
								processAcquireExclusiveSmtpClientConfigAccess(request.get());
							} else if (request.get().getFunction().equals(RELEASE_EXCLUSIVE_SMTP_CLIENT_CONFIG_ACCESS_FUNCTION)) {
								processReleaseExclusiveSmtpClientConfigAccess(request.get());
							} else {
								// A function outside the six is marked notable in the trace and
								// answered with an internal server error, so the caller is not
								// left waiting.
								isTrs.setNotable();
								isTrs.appendFmt(
										getClass(),
										"run",
										"Unexpected request: %s",
										request.get().getFunction());
								request.get().completeWithInternalServerError();
							}
						} finally {
							References.cleanup(request);
						}
					}
					// Re-armed only after the queue has been drained, so a request that arrives
					// later triggers a new run.
					intRequestQueue.addCanPollAlertable(isTask.asAlertable());
					// Runs after dispatch, so operations added in this run get a first call at
					// once. Each operation returns false while its future is still running and
					// true once it has completed its request.
					intPendingOperations.processAll();
				}
			}

			/**
			 * Requires user-interface access and read-write monitoring mode; the configuration
			 * mode is not checked here. On success, the backend call is started by the operation's
			 * constructor and the request is answered later from process.
			 */
			private void processAcquireExclusiveSmtpClientConfigAccess(final RpcRequest request) {
				PbArguments.checkNotNull(request, "request");
				// Lookup may find no user; the optional is passed to getPermissions either way and
				// cleaned up in finally.
				final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					final Permissions permissions = User.getPermissions(user);
					if ((!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) ||
							(!permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
						isTrs.setNotable();
						isTrs.appendFmt(
								getClass(),
								"processAcquireExclusiveSmtpClientConfigAccess",
								"User has no permission to acquire exclusive SMTP client configuration access. User: %s",
								User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
								"No permission acquire exclusive SMTP client configuration access."));
						return;
					}
				} finally {
					References.cleanup(user);
				}
				// The session is refreshed only for requests that passed the permission check.
				request.sessionOrCreateSession().refresh();
				// The request is wrapped in PbOptional.of, so this operation always completes it;
				// the operation targets the backend the task currently holds.
				final AcquireExclusiveAccessOperation operation = new AcquireExclusiveAccessOperation(
						Imp.this,
						PbOptional.of(request),
						intBackend);
				try {
					// The list keeps the operation alive after the local reference is cleaned up
					// below.
					intPendingOperations.add(operation);
				} finally {
					References.cleanup(operation);
				}
			}

			/**
			 * Needs the same permissions as acquire. The release is issued on the current backend
			 * and the request completes straight away, without waiting for any backend result.
			 */
			private void processReleaseExclusiveSmtpClientConfigAccess(final RpcRequest request) {
				PbArguments.checkNotNull(request, "request");
				final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					final Permissions permissions = User.getPermissions(user);
					if ((!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) ||
							(!permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
						isTrs.setNotable();
						isTrs.appendFmt(
								getClass(),
								"processAcquireExclusiveSmtpClientConfigAccess",
								"User has no permission to release exclusive SMTP client configuration access. User: %s",
								User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
								"No permission release exclusive SMTP client configuration access."));
						return;
					}
				} finally {
					References.cleanup(user);
				}
				request.sessionOrCreateSession().refresh();
				isTrs.appendFmt(
						getClass(),
						"processReleaseExclusiveSmtpClientConfigAccess",
						"Releasing exclusive SMTP client configuration access done. Token: %s",
						fixToken);
				intBackend.anynodemonConfigService().releaseSmtpClientsExclusiveAccess(fixToken);
				request.complete();
			}

			/**
			 * Requires user-interface access plus read access in both configuration and monitoring
			 * mode, and answers synchronously from the config service of the backend the task
			 * holds.
			 */
			private void processGetSmtpClients(final RpcRequest request) {
				PbArguments.checkNotNull(request, "request");
				final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					final Permissions permissions = User.getPermissions(user);
					if ((!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) ||
							(!permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS)) ||
							(!permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_ACCESS))) {
						isTrs.setNotable();
						isTrs.appendFmt(
								getClass(),
								"processGetSmtpClients",
								"User has no permission to get the SMTP Clients. User: %s",
								User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
								"No permission to get the SMTP Clients."));
						return;
					}
				} finally {
					References.cleanup(user);
				}
				request.sessionOrCreateSession().refresh();
				
				// An absent table, for example when the service has not provided one, is reported
				// as a reason error rather than as an empty result.
				final PbOptional<SmtpClientRecordTableSystemData> anynodeSmtpClients = intBackend.anynodemonConfigService().getSmtpClients();
				if (!anynodeSmtpClients.isPresent()) {
					isTrs.setNotable();
					isTrs.append(getClass(), "processGetSmtpClients", "The anynode service SMTP Clients are not available.");
					request.completeWithError(AnynodefeReasonRpcException.newInstance("The anynode service SMTP Clients are not available."));
					return;
				}
				// The table is serialized straight into the reply payload.
				request.complete(anynodeSmtpClients.get().store(false, true));
			}
			
			/**
			 * Requires read-write access in both configuration and monitoring mode. The payload is
			 * parsed first, then the backend is checked, and the write itself runs later as a
			 * pending operation.
			 */
			private void processSetSmtpClients(final RpcRequest request) {
				PbArguments.checkNotNull(request, "request");
				final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					final Permissions permissions = User.getPermissions(user);
					if ((!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) ||
							(!permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))||
							(!permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
						isTrs.setNotable();
						isTrs.appendFmt(
								getClass(),
								"processSetSmtpClients",
								"User has no permission to set the SMTP Clients. User: %s",
								User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
								"No permission to set the SMTP Clients."));
						return;
					}
				} finally {
					References.cleanup(user);
				}
				request.sessionOrCreateSession().refresh();
				
				final SmtpClientRecordTableSystemData RecordsSystemData;
				try {
					// A payload that cannot be restored yields a bad request before any backend is
					// consulted.
					RecordsSystemData = SmtpClientRecordTableSystemData.restore(request.getPayload());
				} catch (final PbRestorationException e) {
					isTrs.setNotable();
					isTrs.appendBuffer(getClass(), "processSetSmtpClients", "Invalid payload.", e, false);
					request.completeWithBadRequest();
					return;
				}

				// Looked up fresh from the selection service's current value rather than taken
				// from intBackend; an absent result is answered with a conflict.
				final PbOptional<? extends Backend<?, ?>> backend =
						fixBackendsService.getBackend(fixBackendSelectionService.getValue());
				try {
					if (!backend.isPresent()) {
						isTrs.setNotable();
						isTrs.append(getClass(), "processSetSmtpClients", "No backend selected.");
						request.completeWithConflict();
						return;
					}
					// Writing is refused when the target's config service reports no current
					// table.
					if (!backend.get().anynodemonConfigService().getSmtpClients().isPresent()) {
						isTrs.setNotable();
						isTrs.append(getClass(), "processSetSmtpClients", "The anynode service SMTP Clients cannot be set.");
						request.completeWithError(AnynodefeReasonRpcException.newInstance("The anynode service SMTP Clients cannot be set."));
						return;
					}
					// The operation retains the request and the backend, so cleaning up the
					// optional in the outer finally does not end the operation's hold on them.
					final SetSmtpClientRecordsOperation operation =
							new SetSmtpClientRecordsOperation(Imp.this, request, backend.get(), RecordsSystemData);
					try {
						intPendingOperations.add(operation);
					} finally {
						References.cleanup(operation);
					}
					
				} finally {
					References.cleanup(backend);
				}
			}
			
			/**
			 * Only the user-interface privilege is checked. The probe is sent through the
			 * backend's live session, and the reply arrives later through SmtpProbeOperation.
			 */
			private void processSMTPProbe(final RpcRequest request) {
				PbArguments.checkNotNull(request, "request");
				final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					final Permissions permissions = User.getPermissions(user);
					if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
						isTrs.setNotable();
						isTrs.appendFmt(
								getClass(),
								"processSMTPProbe",
								"User has no permission to probe SMTP server. User: %s",
								User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
								"No permission to probe SMTP server."));
						return;
					}
				} finally {
					References.cleanup(user);
				}
				request.sessionOrCreateSession().refresh();

				// Options are restored from the payload before the backend is looked up.
				final SmtpClientProbeOptions options = SmtpClientProbeOptions.restore(request.getPayload());

				final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
				try {
					if (!backend.isPresent()) {
						isTrs.setNotable();
						isTrs.append(getClass(), "processSMTPProbe", "No backend selected.");
						request.completeWithConflict();
						return;
					}
					isTrs.append(getClass(), "processSMTPProbe", "Probing SMTP server...");
					// The options are written to the trace before sending, so a failed probe can
					// be matched with what was sent.
					isTrs.appendBuffer(getClass(), "processSMTPProbe", "Sending SMTP probe options", options.store(false, false, CsConfigurationVariant.XZWO), false);

					// Without a session the probe cannot be sent, and the request fails at once
					// with a reason error.
					final PbOptional<XzwoSystemSession> session = backend.get().anynodemonSessionEstablisher().getSession();
					try {
						if (!session.isPresent()) {
							final String failedString = "Probing SMTP server failed: There is no connection to anynode.";
							isTrs.setNotable();
							isTrs.append(getClass(), "processSMTPProbe", failedString);
							request.completeWithError(AnynodefeReasonRpcException.newInstance(failedString));
							return;
						}
						// The probe starts here; the operation built below subscribes the task to
						// the end of this future.
						final PbFutureResult<SmtpClientProbeResultOptions, PbException> result = session.get().smtp().probe(options);
						final SmtpProbeOperation pendingOperation = new SmtpProbeOperation(isTrs, isTask.asSignalable(), request, result);
						try {
							intPendingOperations.add(pendingOperation);
						} finally {
							References.cleanup(pendingOperation);
						}
					} finally {
						References.cleanup(session);
					}
				} finally {
					References.cleanup(backend);
				}
			}
			
			/**
			 * Same flow as processSMTPProbe, using the TLS probe options, the TLS probe call and
			 * SmtpProbeTlsOperation.
			 */
			private void processSMTPProbeTls(final RpcRequest request) {
				PbArguments.checkNotNull(request, "request");
				final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					final Permissions permissions = User.getPermissions(user);
					if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
						isTrs.setNotable();
						isTrs.appendFmt(
								getClass(),
								"processSMTPProbeTls",
								"User has no permission to probeTls SMTP server. User: %s",
								User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
								"No permission to probeTls SMTP server."));
						return;
					}
				} finally {
					References.cleanup(user);
				}
				request.sessionOrCreateSession().refresh();

				final SmtpClientProbeTlsOptions options = SmtpClientProbeTlsOptions.restore(request.getPayload());

				final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
				try {
					if (!backend.isPresent()) {
						isTrs.setNotable();
						isTrs.append(getClass(), "processSMTPProbeTls", "No backend selected.");
						request.completeWithConflict();
						return;
					}
					isTrs.append(getClass(), "processSMTPProbeTls", "Probing SMTP server...");
					isTrs.appendBuffer(getClass(), "processSMTPProbeTls", "Sending SMTP probeTls options", options.store(false, false, CsConfigurationVariant.XZWO), false);

					final PbOptional<XzwoSystemSession> session = backend.get().anynodemonSessionEstablisher().getSession();
					try {
						if (!session.isPresent()) {
							final String failedString = "Probing SMTP server failed: There is no connection to anynode.";
							isTrs.setNotable();
							isTrs.append(getClass(), "processSMTPProbeTls", failedString);
							request.completeWithError(AnynodefeReasonRpcException.newInstance(failedString));
							return;
						}
						final PbFutureResult<SmtpClientProbeTlsResultOptions, PbException> result = session.get().smtp().probeTls(options);
						final SmtpProbeTlsOperation pendingOperation = new SmtpProbeTlsOperation(isTrs, isTask.asSignalable(), request, result);
						try {
							intPendingOperations.add(pendingOperation);
						} finally {
							References.cleanup(pendingOperation);
						}
					} finally {
						References.cleanup(session);
					}
				} finally {
					References.cleanup(backend);
				}
			}
		}

		/**
		 * Writes the parsed table to a given backend with Imp's token. The backend call starts on
		 * the first process call, which runs inside the task under Imp's monitor, and the request
		 * is completed once the returned future ends.
		 */
		private static final class SetSmtpClientRecordsOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {

			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
					AnynodefeModule.INSTANCE,
					SetSmtpClientRecordsOperation.class);

			private final Imp fixClosure;
			private final RpcRequest fixRequest;
			private final Backend<?, ?> fixBackend;
			private final SmtpClientRecordTableSystemData fixRecordsSystemData;
			/**
			 * Stays null until the first process call starts the write; onRelease uses that to
			 * decide whether to unsubscribe.
			 */
			private PbFutureResult<SmtpClientRecordTableSystemData, PbException> intSetAnynodeSmtpClientResult;

			public SetSmtpClientRecordsOperation(final Imp closure,
					final RpcRequest request,
					final Backend<?, ?> backend,
					final SmtpClientRecordTableSystemData recordsSystemData) {
				super(SORT);
				PbArguments.checkNotNull(closure, "closure");
				PbArguments.checkNotNull(request, "request");
				PbArguments.checkNotNull(backend, "backend");
				PbArguments.checkNotNull(recordsSystemData, "recordsSystemData");
				fixClosure = closure;
				fixRequest = References.retain(request);
				fixBackend = References.retain(backend);
				fixRecordsSystemData = recordsSystemData;
			}

			@Override
			public boolean process() {
				synchronized (isMonitor) {
					checkReleased();
					// An already completed request is dropped without calling the backend, and
					// true removes the operation.
					if (fixRequest.isCompleted()) {
						return true;
					}
					// Only the first call issues setSmtpClients and subscribes the task; later
					// calls just check whether the future has ended.
					if (intSetAnynodeSmtpClientResult == null) {
						// Passes the same token that acquire used, together with the table's
						// system identifier and data.
						intSetAnynodeSmtpClientResult = fixBackend.anynodemonConfigService().setSmtpClients(fixClosure.fixToken, fixRecordsSystemData.getSystemIdentifier(), fixRecordsSystemData.getData());
						intSetAnynodeSmtpClientResult.addEndSignalable(fixClosure.isTask.asSignalable());
					}
					if (!intSetAnynodeSmtpClientResult.isEnd()) {
						return false;
					}
					try {
						// Called only to surface a failure; on success the returned value is not
						// used.
						intSetAnynodeSmtpClientResult.get();
					} catch (final XzwoSystemIncompatibleException e) {
						final String errorMsg = "Setting the anynode service SMTP Clients failed: the anynode monitor is incompatible.";
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendBuffer(getClass(), "process", errorMsg, e, false);
						fixRequest.completeWithError(AnynodefeXzwoIncompatibleRpcException.newInstance(errorMsg));
						return true;
					} catch (final PbException e) {
						final String errorMsg = "Setting the anynode service SMTP Clients failed.";
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendBuffer(getClass(), "process", errorMsg, e, false);
						fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(errorMsg));
						return true;
					}
					fixClosure.isTrs.append(getClass(), "process", "Setting the anynode service SMTP Clients was successful.");
					fixRequest.complete();
					return true;
				}
			}

			@Override
			protected void onRelease() {
				// Unsubscribes only if process ever started the write; the request and backend
				// references taken in the constructor are always dropped.
				if (intSetAnynodeSmtpClientResult != null) {
					intSetAnynodeSmtpClientResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				}
				References.cleanup(fixBackend);
				References.cleanup(fixRequest);
			}
		}

		/**
		 * Waits for a probe future that the caller has already started; the constructor subscribes
		 * the task to its end, so process is called again when the probe finishes.
		 */
		private static final class SmtpProbeOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {

			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
					AnynodefeModule.INSTANCE,
					SmtpProbeOperation.class);

			private final TraceStream isTrs;
			private final Signalable isTaskSignalable;
			private final RpcRequest fixRequest;
			private final PbFutureResult<SmtpClientProbeResultOptions, PbException> fixResult;

			public SmtpProbeOperation(
					final TraceStream trs,
					final Signalable taskSignalable,
					final RpcRequest request,
					final PbFutureResult<SmtpClientProbeResultOptions, PbException> result) {
				super(SORT);
				PbArguments.checkNotNull(trs, "trs");
				PbArguments.checkNotNull(taskSignalable, "taskSignalable");
				PbArguments.checkNotNull(request, "request");
				PbArguments.checkNotNull(result, "result");
				isTrs = References.retain(trs);
				isTaskSignalable = taskSignalable;
				fixRequest = References.retain(request);
				fixResult = result;
				fixResult.addEndSignalable(taskSignalable);
			}

			@Override
			public boolean process() {
				// Returning false keeps the operation in the list until the future ends.
				if (!fixResult.isEnd()) {
					return false;
				}
				final SmtpClientProbeResultOptions result;
				try {
					// Any PbException from the probe becomes one generic reason error; otherwise
					// the result options are stored into the reply.
					result = fixResult.get();
				} catch (final PbException e) {
					final String failedString = "Probing SMTP server failed.";
					isTrs.setNotable();
					isTrs.appendBuffer(getClass(), "process", failedString, e, false);
					fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(failedString));
					return true;
				}
				isTrs.append(getClass(), "processSMTPProbe", "Probing SMTP server successful.");
				fixRequest.complete(result.store());
				return true;
			}

			@Override
			protected void onRelease() {
				// A request still open at release time is answered with service unavailable, so
				// the client gets a reply even if the probe never finishes.
				fixResult.removeEndSignalable(isTaskSignalable);
				if (!fixRequest.isCompleted()) {
					fixRequest.completeWithServiceUnavailable();
				}
				References.cleanup(fixRequest);
				References.cleanup(isTrs);
			}
		}

		/**
		 * Same structure as SmtpProbeOperation, carrying the TLS probe's result type.
		 */
		private static final class SmtpProbeTlsOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {

			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
					AnynodefeModule.INSTANCE,
					SmtpProbeTlsOperation.class);

			private final TraceStream isTrs;
			private final Signalable isTaskSignalable;
			private final RpcRequest fixRequest;
			private final PbFutureResult<SmtpClientProbeTlsResultOptions, PbException> fixResult;

			public SmtpProbeTlsOperation(
					final TraceStream trs,
					final Signalable taskSignalable,
					final RpcRequest request,
					final PbFutureResult<SmtpClientProbeTlsResultOptions, PbException> result) {
				super(SORT);
				PbArguments.checkNotNull(trs, "trs");
				PbArguments.checkNotNull(taskSignalable, "taskSignalable");
				PbArguments.checkNotNull(request, "request");
				PbArguments.checkNotNull(result, "result");
				isTrs = References.retain(trs);
				isTaskSignalable = taskSignalable;
				fixRequest = References.retain(request);
				fixResult = result;
				fixResult.addEndSignalable(taskSignalable);
			}

			/**
			 * Waits for the TLS probe future and returns false until it ends; a failure becomes a
			 * generic reason error, and a result is stored into the reply.
			 */
			@Override
			public boolean process() {
				if (!fixResult.isEnd()) {
					return false;
				}
				final SmtpClientProbeTlsResultOptions result;
				try {
					result = fixResult.get();
				} catch (final PbException e) {
					final String failedString = "Probing SMTP server failed.";
					isTrs.setNotable();
					isTrs.appendBuffer(getClass(), "process", failedString, e, false);
					fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(failedString));
					return true;
				}
				isTrs.append(getClass(), "processSMTPProbeTls", "Probing SMTP server successful.");
				fixRequest.complete(result.store());
				return true;
			}

			@Override
			protected void onRelease() {
				// As in SmtpProbeOperation, an unfinished request gets service unavailable before
				// its reference is dropped.
				fixResult.removeEndSignalable(isTaskSignalable);
				if (!fixRequest.isCompleted()) {
					fixRequest.completeWithServiceUnavailable();
				}
				References.cleanup(fixRequest);
				References.cleanup(isTrs);
			}
		}

		/**
		 * Asks the backend for exclusive SMTP client configuration access under Imp's token. The
		 * request is optional: with an absent request, process still waits for and logs the
		 * outcome but answers nobody.
		 */
		private static final class AcquireExclusiveAccessOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {

			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
					AnynodefeModule.INSTANCE,
					AcquireExclusiveAccessOperation.class);

			private final Imp fixClosure;
			private final PbOptional<RpcRequest> fixRequest;
			private PbFutureResult<PbOptional<Void>, PbException> intInnerResult;

			public AcquireExclusiveAccessOperation(final Imp closure, final PbOptional<RpcRequest> request, final Backend<?, ?> backend) {
				super(SORT);
				PbArguments.checkNotNull(closure, "closure");
				PbArguments.checkNotNull(request, "request");
				PbArguments.checkNotNull(backend, "backend");
				fixClosure = closure;
				fixRequest = References.retain(request);
				// Fixed settings: not enforced, standard priority; both are written to the trace
				// together with the token.
				final boolean enforce = false;
				final ExclusiveAccessPriority priority = ExclusiveAccessPriority.STANDARD;
				fixClosure.isTrs.appendFmt(
						getClass(),
						"",
						"Acquiring exclusive SMTP client configuration access... Token: %s, Enforce: %b, Priority: %s",
						fixClosure.fixToken,
						enforce,
						priority);
				// Unlike SetSmtpClientRecordsOperation, the backend call starts in the
				// constructor, so the request is already under way when the operation enters the
				// pending list.
				intInnerResult = backend.anynodemonConfigService().acquireSmtpClientsExclusiveAccess(fixClosure.fixToken, enforce, priority);
				intInnerResult.addEndSignalable(fixClosure.isTask.asSignalable());
			}

			@Override
			public final boolean process() {
				synchronized (isMonitor) {
					checkReleased();
					if (!intInnerResult.isEnd()) {
						return false;
					}
					try {
						// Only called to raise a failure; the optional value is ignored.
						intInnerResult.get();
					} catch (final PbException e) {
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendBuffer(getClass(), "process", "Acquiring exclusive SMTP client configuration access failed.", e, false);
						if (fixRequest.isPresent()) {
							fixRequest.get().completeWithError(AnynodefeReasonRpcException.newInstance("Acquiring exclusive SMTP client configuration access failed. Someone else is owning it."));
						}
						return true;
					}
					fixClosure.isTrs.append(getClass(), "process", "Acquiring exclusive SMTP client configuration access successful.");
					if (fixRequest.isPresent()) {
						fixRequest.get().complete();
					}
					return true;
				}
			}

			@Override
			protected void onRelease() {
				// Always unsubscribes, since the future is set in the constructor; an open request
				// gets service unavailable before the optional is cleaned up.
				intInnerResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				if (fixRequest.isPresent() && !fixRequest.get().isCompleted()) {
					fixRequest.get().completeWithServiceUnavailable();
				}
				References.cleanup(fixRequest);
			}
		}
	}
}
