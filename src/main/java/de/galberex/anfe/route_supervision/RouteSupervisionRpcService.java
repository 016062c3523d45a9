/*
 * Serves three route supervision probe RPC functions (REST client, directory and number
 * validation) by starting each probe on the selected backend and answering the RPC once the
 * backend's future ends. Imp registers all three functions on the registrar against one shared
 * request queue and arms its task to be alerted when that queue can be polled. Each task run,
 * under Imp's monitor, first drains the queue: it checks the user's permission, resolves the
 * backend, starts the probe and stores the request and its future in a per-kind list. It then
 * scans those lists, completing finished probes and subscribing the task to the end of unfinished
 * ones. The outer class only owns Imp: it halts Imp and then drops its reference to it on release,
 * and it is reference counted like every holder type here.
 */
package de.galberex.anfe.route_supervision;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.AnynodeBackendException;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectList;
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
import de.galberex.xzwo.misc.probe_usrrt.UsrrtRouteSvProbeOptions;
import de.galberex.xzwo.misc.probe_usrrt.UsrrtRouteSvProbeResult;
import de.galberex.xzwo.numvalrt.probe.NumvalrtRouteSvProbeOptions;
import de.galberex.xzwo.numvalrt.probe.NumvalrtRouteSvProbeResult;
import de.galberex.xzwo.restrt.probe.RestrtRouteSvProbeOptions;
import de.galberex.xzwo.restrt.probe.RestrtRouteSvProbeResult;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Public handle whose whole state lives in Imp; callers hold this object, and its release both
 * stops the work and unregisters the functions.
 */
public final class RouteSupervisionRpcService extends BaseReferenceCountedObject {

	/**
	 * Sort handed to the reference-counting base constructor for this class.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			RouteSupervisionRpcService.class);

	/**
	 * Every RPC function this service exposes, each paired with a PbDuration setting; all three
	 * entries here use PbDefaultable.getDefault().
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
	private static final RpcFunction REST_CLIENT_PROBE_FUNCTION = RpcFunction.newInstance("ANYNODEFE_REST_CLIENT_ROUTE_SUPERVISION_PROBE");
	private static final RpcFunction DIRECTORY_PROBE_FUNCTION = RpcFunction.newInstance("ANYNODEFE_DIRECTORY_ROUTE_SUPERVISION_PROBE");
	private static final RpcFunction NUNBER_VALIDATION_PROBE_FUNCTION = RpcFunction.newInstance("ANYNODEFE_NUMBER_VALIDATION_ROUTE_SUPERVISION_PROBE");

	static {
		// Filled in a mutable HashMap and then copied with ImmutableMap.copyOf, so the published
		// map cannot be changed afterwards.
		HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
		rpcFunctionsBuilder.put(REST_CLIENT_PROBE_FUNCTION, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(DIRECTORY_PROBE_FUNCTION, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(NUNBER_VALIDATION_PROBE_FUNCTION, PbDefaultable.getDefault());
		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}

	/**
	 * Overload without a trace anchor; it forwards an empty optional, so the trace stream stays
	 * unanchored until completeAnchor is called.
	 */
	public static RouteSupervisionRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                                         UserManagement userManagement,
                                                         BackendsService backendsService,
                                                         BackendSelectionService backendSelectionService) {
		return newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService,
				PbOptional.empty());
	}

	/**
	 * Overload that anchors the trace stream straight away during construction.
	 */
	public static RouteSupervisionRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                                         UserManagement userManagement,
                                                         BackendsService backendsService,
                                                         BackendSelectionService backendSelectionService,
                                                         TraceAnchorFactory anchorFactory) {
		return newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService,
				PbOptional.of(anchorFactory));
	}

	/**
	 * All overloads end here; Imp is created and started inside the constructor, so the three
	 * functions are already registered when this returns.
	 */
	public static RouteSupervisionRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                                         UserManagement userManagement,
                                                         BackendsService backendsService,
                                                         BackendSelectionService backendSelectionService,
                                                         PbOptional<TraceAnchorFactory> anchorFactory) {
		return new RouteSupervisionRpcService(rpcFunctionRegistrar, userManagement, backendsService,
				backendSelectionService, anchorFactory);
	}

	/**
	 * Sole owner of the working object; every call on this wrapper is forwarded to it.
	 */
	private final Imp imp;

	private RouteSupervisionRpcService(RpcFunctionRegistrar rpcFunctionRegistrar,
                                       UserManagement userManagement,
                                       BackendsService backendsService,
                                       BackendSelectionService backendSelectionService,
                                       PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		imp = Imp.newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory);
	}

	/**
	 * Anchors Imp's trace stream after construction; checkReleased runs under the wrapper's
	 * monitor before the call is forwarded.
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		synchronized (isMonitor) {
			checkReleased();
			imp.completeAnchor(anchorFactory);
		}
	}

	/**
	 * Halts the task before dropping the reference to imp, so no task run can start while Imp is
	 * tearing down its state in its own onRelease.
	 */
	@Override
	protected void onRelease() {
		imp.halt();
		References.cleanup(imp);
	}

	/**
	 * Holds the retained services, the shared request queue, the task and the three lists of
	 * in-flight probes; every method that touches this state runs under isMonitor.
	 */
	static final class Imp extends BaseReferenceCountedObject {

		/**
		 * Sort handed to the reference-counting base constructor for Imp.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * Construction and start() are kept apart, so registration and alert arming happen only on
		 * a fully built object.
		 */
		public static Imp newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                      UserManagement userManagement,
                                      BackendsService backendsService,
                                      BackendSelectionService backendSelectionService,
                                      PbOptional<TraceAnchorFactory> anchorFactory) {
			Imp instance = new Imp(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory);
			instance.start();
			return instance;
		}

		/**
		 * Trace stream for all of Imp's messages; it is anchored by the constructor or by
		 * completeAnchor, and the request traces are anchored under it.
		 */
		private final TraceStream isTrs = Trace.newStream(RouteSupervisionRpcService.class);
		/**
		 * Task whose runs drain the queue and finish probes; it is woken by the queue's can-poll
		 * alert and by the end signals of probe futures.
		 */
		private final Task isTask = Task.newInstance(new TaskFunc());
		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;
		private final BackendSelectionService fixBackendSelectionService;
		/**
		 * One queue shared by all three functions; processRequests tells the kinds apart by
		 * RpcFunction.
		 */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		/**
		 * In-flight REST client probes; an entry stays here until its future has ended and its RPC
		 * has been answered.
		 */
		private final ReferenceCountedObjectList.Builder<ProbeRestClientRequest> intProbeRestClientRequests = ReferenceCountedObjectList.Builder.newInstance();
		/**
		 * In-flight directory probes, handled the same way as the REST client list.
		 */
		private final ReferenceCountedObjectList.Builder<ProbeDirectoryRequest> intProbeDirectoryRequests = ReferenceCountedObjectList.Builder.newInstance();
		/**
		 * In-flight number validation probes, handled the same way as the REST client list.
		 */
		private final ReferenceCountedObjectList.Builder<ProbeNumberValidationRequest> intProbeNumberValidationRequests = ReferenceCountedObjectList.Builder.newInstance();

		private Imp(RpcFunctionRegistrar rpcFunctionRegistrar,
                    UserManagement userManagement,
                    BackendsService backendsService,
                    BackendSelectionService backendSelectionService,
                    PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backendsService, "backendsService");
			PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			// Without a factory the stream is left unanchored here; completeAnchor can supply one
			// later.
			if(anchorFactory.isPresent()) {
				anchorFactory.get().createAndComplete(isTrs);
			}

			// Each service is retained for Imp's lifetime, and each retain is paired with a
			// References.cleanup in onRelease.
			fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			fixUserManagement = References.retain(userManagement);
			fixBackendsService = References.retain(backendsService);
			fixBackendSelectionService = References.retain(backendSelectionService);
		}

		/**
		 * The argument is checked outside the lock; the anchoring itself happens under the
		 * monitor, after checkReleased.
		 */
		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			synchronized (isMonitor) {
				checkReleased();
				anchorFactory.createAndComplete(isTrs);
			}
		}

		/**
		 * Halts the task under the monitor, so it cannot interleave with a run in progress, which
		 * holds the same lock.
		 */
		public void halt() {
			synchronized (isMonitor) {
				checkReleased();
				isTask.halt();
				isTrs.append(getClass(), "halt", "Task halt.");
			}
		}

		/**
		 * Teardown order: the functions are unregistered first, so no new requests reach the
		 * queue. The task's signalable is then detached from every pending future, so a later
		 * probe end no longer signals the task. Only after that are the services, the queue, the
		 * lists and the trace stream released.
		 */
		@Override
		protected void onRelease() {
			synchronized (isMonitor) {

				isTrs.append(getClass(), "onRelease", "Release");

				fixRpcFunctionRegistrar.removeFunction(REST_CLIENT_PROBE_FUNCTION);
				fixRpcFunctionRegistrar.removeFunction(DIRECTORY_PROBE_FUNCTION);
				fixRpcFunctionRegistrar.removeFunction(NUNBER_VALIDATION_PROBE_FUNCTION);

				for (ProbeRestClientRequest restClientLookup : intProbeRestClientRequests) {
					restClientLookup.removeEndSignalable(isTask.asSignalable());
				}

				for (ProbeDirectoryRequest directoryLookup : intProbeDirectoryRequests) {
					directoryLookup.removeEndSignalable(isTask.asSignalable());
				}

				// The variable name is reused from the directory loop; the elements here are
				// number validation probes.
				for (ProbeNumberValidationRequest directoryLookup : intProbeNumberValidationRequests) {
					directoryLookup.removeEndSignalable(isTask.asSignalable());
				}

				References.cleanup(fixRpcFunctionRegistrar);
				References.cleanup(fixUserManagement);
				References.cleanup(fixBackendsService);
				References.cleanup(fixBackendSelectionService);
				References.cleanup(intRequestQueue);
				References.cleanup(intProbeRestClientRequests);
				References.cleanup(intProbeDirectoryRequests);
				References.cleanup(intProbeNumberValidationRequests);
				References.cleanup(isTrs);
			}
		}

		/**
		 * The closure is set before anything can wake the task, and the alert is armed only after
		 * the functions are registered.
		 */
		private void start() {
			isTask.setClosure(this);
			fixRpcFunctionRegistrar.addFunction(REST_CLIENT_PROBE_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(DIRECTORY_PROBE_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(NUNBER_VALIDATION_PROBE_FUNCTION, intRequestQueue);
			// Alerts the task once the queue has something to poll; processRequests arms this
			// again after each drain.
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
		}

		/**
		 * Body of Imp's task; both steps of a run share one monitor section.
		 */
		private final class TaskFunc implements Task.TaskFunction {

			@Override
			public void run(Task task) {
				// Requests are handled before pending probes are scanned, so a probe started in
				// this run is checked at once and, if still running, subscribes the task to its
				// end.
				synchronized (isMonitor) {
					checkReleased();
					processRequests();
					processPendingProbeRequests();
				}
			}

			/**
			 * Polls until the queue returns an empty optional. Each polled optional, including the
			 * final empty one, is cleaned up in the finally block, also when a handler throws. A
			 * function other than the three known ones is traced and answered with an internal
			 * server error.
			 */
			private void processRequests() {
				PbOptional<RpcRequest> request;
				while (true) {
					request = intRequestQueue.poll();
					try {
						if (!request.isPresent()) {
							break;
						}
						// Anchors the request's trace under this stream, so its trace lines nest
						// under the service's trace.
						request.get().completeAnchor(isTrs.childAnchorFactory());
						if (request.get().getFunction().equals(REST_CLIENT_PROBE_FUNCTION)) {
							processProbeRestClient(request.get());
						} else if (request.get().getFunction().equals(DIRECTORY_PROBE_FUNCTION)) {
							processProbeDirectory(request.get());
						} else if (request.get().getFunction().equals(NUNBER_VALIDATION_PROBE_FUNCTION)) {
							processProbeNumberValidation(request.get());
						} else {
							isTrs.setNotable();
							isTrs.appendFmt(getClass(), "processRequests",
									"Unexpected request: %s", request.get().getFunction());
							request.get().completeWithInternalServerError();
						}
					} finally {
						References.cleanup(request);
					}
				}
				// Arms the alert again after the queue is empty, so the next incoming request
				// wakes the task again.
				intRequestQueue.addCanPollAlertable(isTask.asAlertable());
			}

			/**
			 * Gate, then start. A user whose user-interface privilege is not ACCESS gets a
			 * no-permission error. If no backend matches the current selection, the request is
			 * completed with a conflict. Otherwise the payload is restored, converted to backend
			 * options and probed, and the request is left pending in intProbeRestClientRequests
			 * until processPendingProbeRequests answers it.
			 */
			private void processProbeRestClient(RpcRequest request) {
				PbArguments.checkNotNull(request, "request");
				// The user lookup result is cleaned up in the finally block, on both the deny path
				// and the allow path.
				PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					Permissions permissions = User.getPermissions(user);
					if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "processProbeRestClient",
								"User has no permission to probe the REST Client Route Supervision. User: %s",
								User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to probe the REST Client Route Supervision."));
						return;
					}
				} finally {
					References.cleanup(user);
				}
				// The session is refreshed only after the permission check has passed.
				request.sessionOrCreateSession().refresh();
				// The backend is looked up from the currently selected value on every request, so
				// a change of selection applies to the next probe.
				PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
				try {
					if (!backend.isPresent()) {
						isTrs.setNotable();
						isTrs.append(getClass(), "processProbeRestClient",
								"No backend selected.");
						request.completeWithConflict();
						return;
					}
					RestrtRouteSvProbeOptions xzwoOptions = RestClientRouteSupervisionProbeOptions.restore(request.getPayload()).toXzwo();
					isTrs.appendBuffer(getClass(), "processProbeRestClient",
							"Probing REST Client Route Supervision...", xzwoOptions, false);
					// The holder retains the request, so it outlives the queue's reference that
					// processRequests drops in its finally block.
					ProbeRestClientRequest probeRequest = new ProbeRestClientRequest(request, backend.get().anynodeBackend().restrtRouteSvProbe(xzwoOptions));
					try {
						intProbeRestClientRequests.add(probeRequest);
					} finally {
						// The constructor's reference is dropped once the entry has been added to
						// the list.
						References.cleanup(probeRequest);
					}
				} finally {
					References.cleanup(backend);
				}
			}

			/**
			 * Same sequence as processProbeRestClient (permission, session refresh, backend,
			 * probe) for directory probes; the future goes to intProbeDirectoryRequests.
			 */
			private void processProbeDirectory(RpcRequest request) {
				PbArguments.checkNotNull(request, "request");
				PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					Permissions permissions = User.getPermissions(user);
					if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "processProbeDirectory",
								"User has no permission to probe the Directory Route Supervision. User: %s",
								User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to probe the Directory Route Supervision."));
						return;
					}
				} finally {
					References.cleanup(user);
				}
				request.sessionOrCreateSession().refresh();
				PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
				try {
					if (!backend.isPresent()) {
						isTrs.setNotable();
						isTrs.append(getClass(), "processProbeDirectory",
								"No backend selected.");
						request.completeWithConflict();
						return;
					}
					UsrrtRouteSvProbeOptions xzwoOptions = DirectoryRouteSupervisionProbeOptions.restore(request.getPayload()).toXzwo();
					isTrs.appendBuffer(getClass(), "processProbeDirectory",
							"Probing Directorry Route Supervision...", xzwoOptions, false);
					ProbeDirectoryRequest probeRequest = new ProbeDirectoryRequest(request, backend.get().anynodeBackend().usrrtRouteSvProbe(xzwoOptions));
					try {
						intProbeDirectoryRequests.add(probeRequest);
					} finally {
						References.cleanup(probeRequest);
					}
				} finally {
					References.cleanup(backend);
				}
			}

			/**
			 * Same sequence as processProbeRestClient for number validation probes; the future
			 * goes to intProbeNumberValidationRequests.
			 */
			private void processProbeNumberValidation(RpcRequest request) {
				PbArguments.checkNotNull(request, "request");
				PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					Permissions permissions = User.getPermissions(user);
					if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "processProbeNumberValidation",
								"User has no permission to probe the NumberValidation Route Supervision. User: %s",
								User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to probe the NumberValidation Route Supervision."));
						return;
					}
				} finally {
					References.cleanup(user);
				}
				request.sessionOrCreateSession().refresh();
				PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
				try {
					if (!backend.isPresent()) {
						isTrs.setNotable();
						isTrs.append(getClass(), "processProbeNumberValidation",
								"No backend selected.");
						request.completeWithConflict();
						return;
					}
					NumvalrtRouteSvProbeOptions xzwoOptions = NumberValidationRouteSupervisionProbeOptions.restore(request.getPayload()).toXzwo();
					isTrs.appendBuffer(getClass(), "processProbeNumberValidation",
							"Probing Directorry Route Supervision...", xzwoOptions, false);
					ProbeNumberValidationRequest probeRequest = new ProbeNumberValidationRequest(request, backend.get().anynodeBackend().numvalrtRouteSvProbe(xzwoOptions));
					try {
						intProbeNumberValidationRequests.add(probeRequest);
					} finally {
						References.cleanup(probeRequest);
					}
				} finally {
					References.cleanup(backend);
				}
			}

			/**
			 * Runs three identical passes, one per list. An entry whose future has not ended is
			 * skipped, with the task added as its end signalable, so the end of that future
			 * triggers another run. An ended entry is answered with the stored result, or with a
			 * reason error if get throws AnynodeBackendException. Either way it is removed from
			 * its list.
			 */
			private void processPendingProbeRequests() {
				RestrtRouteSvProbeResult result;
				UsrrtRouteSvProbeResult directoryResult;
				NumvalrtRouteSvProbeResult numValResult;
				Iterator<ProbeRestClientRequest> it = intProbeRestClientRequests.iterator();
				while (it.hasNext()) {
					ProbeRestClientRequest probeRequest = it.next();
					if (!probeRequest.isEnd()) {
						probeRequest.addEndSignalable(isTask.asSignalable());
						continue;
					}
					// The outer finally removes the entry even on the failure path, where continue
					// skips the success lines.
					try {
						try {
							result = probeRequest.getResult();
						} catch (AnynodeBackendException e) {
							isTrs.appendBuffer(getClass(), "processPendingProbeRequests", "Probing failed.", e, false);
							probeRequest.request().completeWithError(AnynodefeReasonRpcException.newInstance("Probing the REST Client Route Supervision failed."));
							continue;
						}
						// The result is stored into the reply payload before it is traced.
						probeRequest.request().complete(result.store());
						isTrs.appendBuffer(getClass(), "processPendingProbeRequests", "Probing successful.", result, false);
					} finally {
						it.remove();
					}
				}

				Iterator<ProbeDirectoryRequest> directoryIt = intProbeDirectoryRequests.iterator();
				while (directoryIt.hasNext()) {
					ProbeDirectoryRequest probeRequest = directoryIt.next();
					if (!probeRequest.isEnd()) {
						probeRequest.addEndSignalable(isTask.asSignalable());
						continue;
					}
					try {
						try {
							directoryResult = probeRequest.getResult();
						} catch (AnynodeBackendException e) {
							isTrs.appendBuffer(getClass(), "processPendingProbeRequests", "Probing failed.", e, false);
							probeRequest.request().completeWithError(AnynodefeReasonRpcException.newInstance("Probing the Directory Route Supervision failed."));
							continue;
						}
						probeRequest.request().complete(directoryResult.store());
						isTrs.appendBuffer(getClass(), "processPendingProbeRequests", "Probing successful.", directoryResult, false);
					} finally {
						directoryIt.remove();
					}
				}

				Iterator<ProbeNumberValidationRequest> numberValidationIt = intProbeNumberValidationRequests.iterator();
				while (numberValidationIt.hasNext()) {
					ProbeNumberValidationRequest probeRequest = numberValidationIt.next();
					if (!probeRequest.isEnd()) {
						probeRequest.addEndSignalable(isTask.asSignalable());
						continue;
					}
					try {
						try {
							numValResult = probeRequest.getResult();
						} catch (AnynodeBackendException e) {
							isTrs.appendBuffer(getClass(), "processPendingProbeRequests", "Probing failed.", e, false);
							probeRequest.request().completeWithError(AnynodefeReasonRpcException.newInstance("Probing the NumberValidation Route Supervision failed."));
							continue;
						}
						probeRequest.request().complete(numValResult.store());
						isTrs.appendBuffer(getClass(), "processPendingProbeRequests", "Probing successful.", numValResult, false);
					} finally {
						numberValidationIt.remove();
					}
				}
			}

		}

		/**
		 * Pairs a REST client RPC request with the backend's future for it. The request is
		 * retained and released in onRelease; the future is kept as it was passed in.
		 */
		private static final class ProbeRestClientRequest extends BaseReferenceCountedObject {

			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
					ProbeRestClientRequest.class);

			private final RpcRequest fixRequest;
			private final PbFutureResult<RestrtRouteSvProbeResult, AnynodeBackendException> fixResult;

			public ProbeRestClientRequest(RpcRequest request,
                                          PbFutureResult<RestrtRouteSvProbeResult, AnynodeBackendException> result) {
				super(SORT);
				PbArguments.checkNotNull(request, "request");
				PbArguments.checkNotNull(result, "result");
				fixRequest = References.retain(request);
				fixResult = result;
			}

			/**
			 * Returns the request without retaining it, so the caller must not clean it up; it is
			 * valid only while this holder lives.
			 */
			public RpcRequest request() {
				synchronized (isMonitor) {
					checkReleased();
					return fixRequest;
				}
			}

			/**
			 * Unlike request(), this returns a retained reference that the caller owns and must
			 * clean up.
			 */
			public RpcRequest getRequest() {
				synchronized (isMonitor) {
					checkReleased();
					return References.retain(fixRequest);
				}
			}

			/**
			 * Forwards to the future, so the signalable fires when the probe ends; onRelease in
			 * Imp undoes this with removeEndSignalable.
			 */
			public void addEndSignalable(Signalable signalable) {
				synchronized (isMonitor) {
					checkReleased();
					fixResult.addEndSignalable(signalable);
				}
			}

			public void removeEndSignalable(Signalable signalable) {
				synchronized (isMonitor) {
					checkReleased();
					fixResult.removeEndSignalable(signalable);
				}
			}

			public boolean isEnd() {
				synchronized (isMonitor) {
					checkReleased();
					return fixResult.isEnd();
				}
			}

			/**
			 * Called only after isEnd() has returned true; a backend failure comes back as
			 * AnynodeBackendException.
			 */
			public RestrtRouteSvProbeResult getResult() throws AnynodeBackendException {
				synchronized (isMonitor) {
					checkReleased();
					return fixResult.get();
				}
			}

			@Override
			protected void onRelease() {
				References.cleanup(fixRequest);
			}
		}

		/**
		 * Directory counterpart of ProbeRestClientRequest, with the same retention and locking
		 * rules.
		 */
		private static final class ProbeDirectoryRequest extends BaseReferenceCountedObject {

			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
					ProbeDirectoryRequest.class);

			private final RpcRequest fixRequest;
			private final PbFutureResult<UsrrtRouteSvProbeResult, AnynodeBackendException> fixResult;

			public ProbeDirectoryRequest(RpcRequest request,
                                         PbFutureResult<UsrrtRouteSvProbeResult, AnynodeBackendException> result) {
				super(SORT);
				PbArguments.checkNotNull(request, "request");
				PbArguments.checkNotNull(result, "result");
				fixRequest = References.retain(request);
				fixResult = result;
			}

			public RpcRequest request() {
				synchronized (isMonitor) {
					checkReleased();
					return fixRequest;
				}
			}

			public RpcRequest getRequest() {
				synchronized (isMonitor) {
					checkReleased();
					return References.retain(fixRequest);
				}
			}

			public void addEndSignalable(Signalable signalable) {
				synchronized (isMonitor) {
					checkReleased();
					fixResult.addEndSignalable(signalable);
				}
			}

			public void removeEndSignalable(Signalable signalable) {
				synchronized (isMonitor) {
					checkReleased();
					fixResult.removeEndSignalable(signalable);
				}
			}

			public boolean isEnd() {
				synchronized (isMonitor) {
					checkReleased();
					return fixResult.isEnd();
				}
			}

			/**
			 * Called only after isEnd() has returned true; a backend failure comes back as
			 * AnynodeBackendException.
			 */
			public UsrrtRouteSvProbeResult getResult() throws AnynodeBackendException {
				synchronized (isMonitor) {
					checkReleased();
					return fixResult.get();
				}
			}

			@Override
			protected void onRelease() {
				References.cleanup(fixRequest);
			}
		}

		/**
		 * Number validation counterpart of ProbeRestClientRequest, with the same retention and
		 * locking rules.
		 */
		private static final class ProbeNumberValidationRequest extends BaseReferenceCountedObject {

			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
					ProbeNumberValidationRequest.class);

			private final RpcRequest fixRequest;
			private final PbFutureResult<NumvalrtRouteSvProbeResult, AnynodeBackendException> fixResult;

			public ProbeNumberValidationRequest(RpcRequest request,
                                                PbFutureResult<NumvalrtRouteSvProbeResult, AnynodeBackendException> result) {
				super(SORT);
				PbArguments.checkNotNull(request, "request");
				PbArguments.checkNotNull(result, "result");
				fixRequest = References.retain(request);
				fixResult = result;
			}

			public RpcRequest request() {
				synchronized (isMonitor) {
					checkReleased();
					return fixRequest;
				}
			}

			public RpcRequest getRequest() {
				synchronized (isMonitor) {
					checkReleased();
					return References.retain(fixRequest);
				}
			}

			public void addEndSignalable(Signalable signalable) {
				synchronized (isMonitor) {
					checkReleased();
					fixResult.addEndSignalable(signalable);
				}
			}

			public void removeEndSignalable(Signalable signalable) {
				synchronized (isMonitor) {
					checkReleased();
					fixResult.removeEndSignalable(signalable);
				}
			}

			public boolean isEnd() {
				synchronized (isMonitor) {
					checkReleased();
					return fixResult.isEnd();
				}
			}

			/**
			 * Called only after isEnd() has returned true; a backend failure comes back as
			 * AnynodeBackendException.
			 */
			public NumvalrtRouteSvProbeResult getResult() throws AnynodeBackendException {
				synchronized (isMonitor) {
					checkReleased();
					return fixResult.get();
				}
			}

			@Override
			protected void onRelease() {
				References.cleanup(fixRequest);
			}
		}

	}
}
