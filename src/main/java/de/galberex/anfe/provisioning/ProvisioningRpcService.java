/*
 * Serves two RPC functions from one request queue: one lists the multicast devices and one
 * collects device config templates from the resource directory named provisioning. The public
 * class is a reference-counted handle that owns an Imp, and releasing the handle halts Imp's task
 * and then cleans Imp up. Imp registers both functions with the registrar, and the queue alerts
 * Imp's task when it can be polled. The task drains the queue, checks the user's privilege, needs
 * a selected backend with a live session, and then queues an asynchronous operation whose future
 * signals the task when it ends. All task work runs under Imp's monitor, so requests and pending
 * operations are never touched at the same time.
 */
package de.galberex.anfe.provisioning;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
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
import de.galberex.xzwo.provisioning.ProvisioningDeviceConfig;
import de.galberex.xzwo.provisioning.ProvisioningDeviceConfigTable;
import de.galberex.xzwo.provisioning.multicast.ProvisioningMulticastDeviceList;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResRoot;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Thin reference-counted wrapper whose only state is the Imp it creates; every public call is
 * checked against release and forwarded to Imp.
 */
public final class ProvisioningRpcService extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			ProvisioningRpcService.class);
	/**
	 * Lists the functions this service handles, each paired with PbDefaultable.getDefault() as its
	 * duration, for callers that need to know the set up front.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

	/**
	 * Dispatch in TaskFunc.run compares the polled request's function against these two constants,
	 * so any renamed or added function also needs a branch there and an entry in RPC_FUNCTIONS.
	 */
	private static final RpcFunction GET_MULTICAST_DEVICES_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_MULTICAST_DEVICES");
	private static final RpcFunction GET_AVAILABLE_MULTICAST_DEVICE_TEMPLATES = RpcFunction
			.newInstance("GET_AVAILABLE_MULTICAST_DEVICE_TEMPLATES");

	/**
	 * Created in the constructor and cleaned up in onRelease; it is the only object that does the
	 * real work.
	 */
	private final Imp imp;

	static {
		// Built in a HashMap and then frozen with ImmutableMap.copyOf, so the public map cannot be
		// changed after class initialization.
		HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
		rpcFunctionsBuilder.put(GET_MULTICAST_DEVICES_FUNCTION, PbDefaultable.<PbDuration>getDefault());
		rpcFunctionsBuilder.put(GET_AVAILABLE_MULTICAST_DEVICE_TEMPLATES, PbDefaultable.<PbDuration>getDefault());
		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}

	/**
	 * Overload without tracing anchor; it forwards PbOptional.empty(), so no anchor is completed
	 * at construction.
	 */
	public static ProvisioningRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
			BackendsService backendsService, BackendSelectionService backendSelectionService) {
		return newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, PbOptional.empty());
	}

	/**
	 * Overload that wraps the given factory in PbOptional.of before forwarding.
	 */
	public static ProvisioningRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
			BackendsService backendsService, BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
		return newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, PbOptional.of(anchorFactory));
	}

	/**
	 * Single real entry point; the two other overloads funnel into it.
	 */
	public static ProvisioningRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
			BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
		return new ProvisioningRpcService(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory);
	}

	/**
	 * Constructing Imp registers both RPC functions at once, so requests can start queuing as soon
	 * as this returns.
	 */
	private ProvisioningRpcService(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService,
			BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		this.imp = Imp.newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory);
	}

	/**
	 * Completes an anchor for the trace stream.
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		// Holds the wrapper's monitor so a concurrent release cannot slip between the released
		// check and the call into Imp.
		synchronized (this.isMonitor) {
			checkReleased();
			this.imp.completeAnchor(anchorFactory);
		}
	}

	/**
	 * Halt comes before cleanup because Imp.halt runs checkReleased, which needs Imp still
	 * unreleased; the cleanup that follows may drop Imp's last reference.
	 */
	@Override
	protected void onRelease() {
		this.imp.halt();
		References.cleanup(this.imp);
	}

	/**
	 * Owns the task, the request queue and the list of pending operations, and retains each
	 * injected service until its own release.
	 */
	static final class Imp extends BaseReferenceCountedObject {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * start() is called only after the constructor returns, so the task closure and queue
		 * alert are set up on a fully built object.
		 */
		public static Imp newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService,
				BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
			final Imp instance = new Imp(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory);
			instance.start();
			return instance;
		}

		/**
		 * Shared with every operation, which retains it, and handed to each request as the parent
		 * of its trace anchor.
		 */
		private final TraceStream isTrs = Trace.newStream(ProvisioningRpcService.class);
		/**
		 * TaskFunc is an inner class, so each run reaches this Imp's fields and monitor through
		 * Imp.this.
		 */
		private final Task isTask = Task.newInstance(new TaskFunc());
		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;
		private final BackendSelectionService fixBackendSelectionService;
		/**
		 * Both RPC functions route into this single queue, so one task drains requests of both
		 * kinds in arrival order.
		 */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		/**
		 * Holds operations that are waiting on futures; the task runs them after each drain of the
		 * queue.
		 */
		private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

		private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService,
				BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);
			// Every argument is checked before any retain or registration, so a null argument
			// fails without leaving a half-registered function behind.
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backendsService, "backendsService");
			PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			// When a factory was given, the trace stream is anchored before the functions are
			// registered.
			if (anchorFactory.isPresent()) {
				anchorFactory.get().createAndComplete(this.isTrs);
			}

			// Retained before addFunction, and onRelease removes both functions before cleaning up
			// this reference.
			fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			fixRpcFunctionRegistrar.addFunction(GET_MULTICAST_DEVICES_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(GET_AVAILABLE_MULTICAST_DEVICE_TEMPLATES, intRequestQueue);

			fixUserManagement = References.retain(userManagement);
			fixBackendsService = References.retain(backendsService);
			fixBackendSelectionService = References.retain(backendSelectionService);
		}

		/**
		 * Completes an anchor for the trace stream.
		 */
		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			// Argument check happens outside the monitor; only the anchor completion itself is
			// locked.
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			synchronized (this.isMonitor) {
				checkReleased();
				anchorFactory.createAndComplete(this.isTrs);
			}
		}

		/**
		 * Halts only the task; queue, registrations and pending operations stay until onRelease.
		 */
		public void halt() {
			synchronized (this.isMonitor) {
				checkReleased();
				this.isTask.halt();
				this.isTrs.append(this.getClass(), "halt", "Task halt.");
			}
		}

		/**
		 * Unregisters the functions first so the registrar stops feeding the queue, then detaches
		 * the task's alert and drops every retained reference. Pending operations released here
		 * answer unfinished requests with service unavailable.
		 */
		@Override
		protected void onRelease() {
			synchronized (this.isMonitor) {
				this.isTrs.append(this.getClass(), "onRelease", "Release");
				this.fixRpcFunctionRegistrar.removeFunction(GET_MULTICAST_DEVICES_FUNCTION);
				this.fixRpcFunctionRegistrar.removeFunction(GET_AVAILABLE_MULTICAST_DEVICE_TEMPLATES);

				this.intRequestQueue.removeCanPollAlertable(this.isTask.asAlertable());
				References.cleanup(this.fixRpcFunctionRegistrar);
				References.cleanup(this.fixUserManagement);
				References.cleanup(this.fixBackendsService);
				References.cleanup(this.fixBackendSelectionService);
				References.cleanup(this.intRequestQueue);
				References.cleanup(this.intPendingOperations);
				References.cleanup(this.isTrs);
			}
		}

		/**
		 * Ties the task to this Imp as its closure and asks the queue to alert the task when a
		 * request can be polled.
		 */
		private void start() {
			this.isTask.setClosure(this);
			this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
		}

		/**
		 * Task body: drains every queued request, re-arms the queue alert and then advances
		 * pending operations.
		 */
		private final class TaskFunc implements Task.TaskFunction {
			@Override
			public void run(Task task) {
				// Everything runs under Imp's monitor, the same lock onRelease and halt take, so
				// the task never sees a half-released Imp.
				synchronized (Imp.this.isMonitor) {
					Imp.this.checkReleased();

					// Loops until poll returns empty, so a single run handles all requests that
					// queued up since the last alert.
					for (;;) {
						PbOptional<RpcRequest> request = Imp.this.intRequestQueue.poll();
						try {
							if (!request.isPresent()) {
								break;
							}

							// Links the request's trace to this service's stream before any
							// outcome is traced.
							request.get().completeAnchor(Imp.this.isTrs.childAnchorFactory());

							if (request.get().getFunction().equals(GET_MULTICAST_DEVICES_FUNCTION)) {
								processGetMulticastDevices(request.get());
							} else if (request.get().getFunction().equals(GET_AVAILABLE_MULTICAST_DEVICE_TEMPLATES)) {
								processGetMulticastDeviceTemplates(request.get());
							} else {
								// A function not matched above is traced as notable and answered
								// with an internal server error rather than left open.
								Imp.this.isTrs.setNotable();
								Imp.this.isTrs.appendFmt(this.getClass(), "run", "Unexpected request: %s", request.get().getFunction());

								request.get().completeWithInternalServerError();
							}
						} finally {
							// In finally so the polled request is cleaned up on every path,
							// including the empty poll that breaks the loop.
							References.cleanup(request);
						}
					}
					// Re-armed after each drain, so a request arriving later alerts the task
					// again.
					Imp.this.intRequestQueue.addCanPollAlertable(Imp.this.isTask.asAlertable());

					// Runs even when no request was polled, because the task is also signalled
					// when an operation's future ends.
					Imp.this.intPendingOperations.processAll();
				}
			}

			/**
			 * Checks run in this order: UI privilege, session refresh, selected backend, live
			 * anynode session. Only when all pass is a template operation queued; each failing
			 * check completes the request at once.
			 */
			private void processGetMulticastDeviceTemplates(RpcRequest request) {
				PbArguments.checkNotNull(request, "request");

				// The user may be absent; User.getPermissions takes the optional, and any
				// privilege other than ACCESS is treated as a refusal.
				PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());
				try {
					Permissions permissions = User.getPermissions(user);
					if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
						Imp.this.isTrs.setNotable();
						Imp.this.isTrs.appendFmt(this.getClass(), "processGetMulticastDeviceTemplates",
								"User has no permission to get multicast device templates. User: %s", User.getDisplayNameTrs(user));

						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get multicast device templates."));
						return;
					}
				} finally {
					// The user reference is dropped before the backend is looked up, on both the
					// refusal and the success path.
					References.cleanup(user);
				}

				// Refreshes, or first creates, the caller's session once it has passed the
				// permission check.
				request.sessionOrCreateSession().refresh();

				// The backend comes from the current selection value; an absent result means none
				// is selected and is answered with a conflict.
				PbOptional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService.getBackend(Imp.this.fixBackendSelectionService.getValue());
				try {
					if (!backend.isPresent()) {
						Imp.this.isTrs.setNotable();
						Imp.this.isTrs.append(this.getClass(), "processGetMulticastDeviceTemplates", "No backend selected.");

						request.completeWithConflict();
						return;
					}

					Imp.this.isTrs.append(this.getClass(), "processGetMulticastDeviceTemplates", "Getting multicast device Templates...");

					// Session comes from the backend's session establisher; an absent session is
					// reported to the caller as a missing anynode connection.
					PbOptional<XzwoSystemSession> anynodeSession = backend.get().anynodeSessionEstablisher().getSession();
					try {
						if (!anynodeSession.isPresent()) {
							String failedString = "Getting multicast device templates failed: " + "There is no connection to anynode.";
							Imp.this.isTrs.setNotable();
							Imp.this.isTrs.append(this.getClass(), "processGetMulticastDeviceTemplates", failedString);

							request.completeWithError(AnynodefeReasonRpcException.newInstance(failedString));
							return;
						}

						// The operation's constructor already starts the directory listing on the
						// session, so it must be built while the session reference is still held.
						GetMulticastDeviceTemplatesOperation pendingOperation = new GetMulticastDeviceTemplatesOperation(Imp.this.isTrs,
								Imp.this.isTask.asSignalable(), request, anynodeSession.get());
						try {
							// Cleaned up in finally, so from here the operation stays alive only
							// through the pending list.
							Imp.this.intPendingOperations.add(pendingOperation);
						} finally {
							References.cleanup(pendingOperation);
						}
					} finally {
						References.cleanup(anynodeSession);
					}
				} finally {
					References.cleanup(backend);
				}
			}

			/**
			 * Same checks and failure answers as the template path; it differs only in starting a
			 * single multicastDevices query before queuing the operation.
			 */
			private void processGetMulticastDevices(RpcRequest request) {
				PbArguments.checkNotNull(request, "request");

				PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());
				try {
					Permissions permissions = User.getPermissions(user);
					if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
						Imp.this.isTrs.setNotable();
						Imp.this.isTrs.appendFmt(this.getClass(), "processGetMulticastDevices",
								"User has no permission to get multicast devices. User: %s", User.getDisplayNameTrs(user));

						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get multicast devices."));
						return;
					}
				} finally {
					References.cleanup(user);
				}

				request.sessionOrCreateSession().refresh();

				PbOptional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService.getBackend(Imp.this.fixBackendSelectionService.getValue());
				try {
					if (!backend.isPresent()) {
						Imp.this.isTrs.setNotable();
						Imp.this.isTrs.append(this.getClass(), "processGetMulticastDevices", "No backend selected.");

						request.completeWithConflict();
						return;
					}

					Imp.this.isTrs.append(this.getClass(), "processGetMulticastDevices", "Getting multicast devices...");

					PbOptional<XzwoSystemSession> anynodeSession = backend.get().anynodeSessionEstablisher().getSession();
					try {
						if (!anynodeSession.isPresent()) {
							String failedString = "Getting multicast devices failed: " + "There is no connection to anynode.";
							Imp.this.isTrs.setNotable();
							Imp.this.isTrs.append(this.getClass(), "processGetMulticastDevices", failedString);

							request.completeWithError(AnynodefeReasonRpcException.newInstance(failedString));
							return;
						}

						// The query is issued here on the session, and the returned future is
						// handed to the operation that watches it.
						PbFutureResult<ProvisioningMulticastDeviceList, PbException> result = anynodeSession.get().provisioning()
								.multicastDevices();
						GetMulticastDevicesOperation pendingOperation = new GetMulticastDevicesOperation(Imp.this.isTrs,
								Imp.this.isTask.asSignalable(), request, result);
						try {
							Imp.this.intPendingOperations.add(pendingOperation);
						} finally {
							References.cleanup(pendingOperation);
						}
					} finally {
						References.cleanup(anynodeSession);
					}
				} finally {
					References.cleanup(backend);
				}
			}
		}

		/**
		 * Waits on one future of device lists and answers the request with the stored list, or
		 * with an error if the query failed.
		 */
		private static final class GetMulticastDevicesOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
					GetMulticastDevicesOperation.class);
			private final TraceStream isTrs;
			private final Signalable isTaskSignalable;
			private final RpcRequest fixRequest;
			private final PbFutureResult<ProvisioningMulticastDeviceList, PbException> fixResult;

			public GetMulticastDevicesOperation(TraceStream trs, Signalable taskSignalable, RpcRequest request,
					PbFutureResult<ProvisioningMulticastDeviceList, PbException> result) {
				super(SORT);
				PbArguments.checkNotNull(trs, "trs");
				PbArguments.checkNotNull(taskSignalable, "taskSignalable");
				PbArguments.checkNotNull(request, "request");
				PbArguments.checkNotNull(result, "result");

				isTrs = References.retain(trs);
				isTaskSignalable = taskSignalable;
				fixRequest = References.retain(request);
				fixResult = result;

				// Registers the task signalable on the future, so the task runs again and
				// processGetMulticastDevices' operation gets processed once the future ends.
				fixResult.addEndSignalable(taskSignalable);
			}

			@Override
			public boolean process() {
				if (!fixResult.isEnd()) {
					return false;
				}

				ProvisioningMulticastDeviceList result;
				try {
					result = fixResult.get();
				} catch (PbException e) {
					String failedString = "Getting multicast devices failed.";
					isTrs.setNotable();
					isTrs.appendBuffer(this.getClass(), "process", failedString, e, false);

					// The exception is only traced; the caller gets a generic reason error.
					fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(failedString));
					return true;
				}

				isTrs.append(this.getClass(), "processGetMulticastDevices", "Getting multicast devices successful.");

				fixRequest.complete(result.store());
				return true;
			}

			/**
			 * Detaches the signalable, and answers a still-open request with service unavailable,
			 * for example when the service is released before the future ends.
			 */
			@Override
			protected void onRelease() {
				fixResult.removeEndSignalable(isTaskSignalable);
				if (!fixRequest.isCompleted()) {
					fixRequest.completeWithServiceUnavailable();
				}

				References.cleanup(fixRequest);
				References.cleanup(isTrs);
			}
		}

		/**
		 * Two-stage operation: lists the provisioning resource directory, then reads and parses
		 * each file in it with one child operation per file. Parsed configs go into one shared
		 * builder, and the request is answered once no child is pending.
		 */
		private static final class GetMulticastDeviceTemplatesOperation extends BaseReferenceCountedObject
				implements ReferenceCountedPendingOperation {
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
					GetMulticastDeviceTemplatesOperation.class);

			private final TraceStream isTrs;
			private final Signalable isTaskSignalable;
			private final RpcRequest fixRequest;
			/**
			 * Stays null until the listing has been read; onRelease uses cleanupNullable for that
			 * case.
			 */
			private ReferenceCountedPendingOperationList intPendingOperations;
			private final XzwoSystemSession fixAnynodeSession;

			private PbFutureResult<PbOptional<ResDirectory>, PbException> fileListDirectoryResult;
			/**
			 * Null means the listing has not been read yet; once set it may still be an empty
			 * optional when the directory does not exist.
			 */
			private PbOptional<ResDirectory> directory;
			/**
			 * Shared by reference with every child operation, which each add their parsed config
			 * here.
			 */
			private ProvisioningDeviceConfigTable.Builder resultBuilder = ProvisioningDeviceConfigTable.Builder.newInstance();

			public GetMulticastDeviceTemplatesOperation(TraceStream trs, Signalable taskSignalable, RpcRequest request, XzwoSystemSession anynodeSession) {
				super(SORT);
				PbArguments.checkNotNull(trs, "trs");
				PbArguments.checkNotNull(taskSignalable, "taskSignalable");
				PbArguments.checkNotNull(request, "request");
				PbArguments.checkNotNull(anynodeSession, "anynodeSession");

				isTrs = References.retain(trs);
				isTaskSignalable = taskSignalable;
				fixRequest = References.retain(request);
				fixAnynodeSession = References.retain(anynodeSession);

				// The listing starts at construction on the res root, under the single name
				// component provisioning.
				this.fileListDirectoryResult = fixAnynodeSession.res()
						.fileListDirectory(ResName.newInstance(ResRoot.RES, ResNameComponentList.of(ResNameComponent.newInstance("provisioning"))));
				this.fileListDirectoryResult.addEndSignalable(taskSignalable);
			}

			@Override
			public boolean process() {
				// The listing result is fetched only once; later calls skip straight to the child
				// operations.
				if (this.directory == null) {
					if (!this.fileListDirectoryResult.isEnd()) {
						return false;
					}

					try {
						this.directory = this.fileListDirectoryResult.get();
					} catch (PbException e) {
						String failedString = "Getting multicast device templates failed. Error reading ressource-directory.";
						this.isTrs.setNotable();
						this.isTrs.appendBuffer(this.getClass(), "process", failedString, e, false);

						// A failed listing answers the request with an error and ends the
						// operation, so no files are read.
						this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(failedString));
						return true;
					}

					this.isTrs.append(this.getClass(), "processGetMulticastDeviceTemplates", "Getting multicast device template filenames successful.");
				}

				// A missing directory is not an error: the caller gets an empty config table.
				if (!this.directory.isPresent()) {
					this.fixRequest.complete(ProvisioningDeviceConfigTable.getEmptyInstance().store(false));
					return true;
				}

				// Children are created once, on the first call after the listing is available.
				if (this.intPendingOperations == null) {
					this.intPendingOperations = ReferenceCountedPendingOperationList.newInstance();
					for (Map.Entry<ResNameComponent, ResDirectoryEntry> dirEntry : this.directory.get().getEntries().entrySet()) {
						// Subdirectories are skipped, so only files directly in the directory are
						// read.
						if (dirEntry.getValue().isDirectory()) {
							continue;
						}

						// The file name is the directory's own components plus the entry key, on
						// the same root; an entry E under provisioning becomes provisioning then
						// E.
						ResNameComponentList.Builder compListBuilder = this.directory.get().getName().getComponents().newBuilder();
						compListBuilder.add(dirEntry.getKey());
						ResName fileName = ResName.newInstance(this.directory.get().getName().getRoot(), compListBuilder.build());

						// The read starts right away; each child gets its own future but writes
						// into the same builder.
						GetMulticastDeviceTemplateOperation operation = new GetMulticastDeviceTemplateOperation(this.isTrs, this.isTaskSignalable,
								this.fixAnynodeSession.res().fileRead(fileName), this.resultBuilder);
						try {
							this.intPendingOperations.add(operation);
						} finally {
							References.cleanup(operation);
						}
					}
				}

				// Children whose read has ended run here; the task signal from any child's future
				// brings control back to this call.
				this.intPendingOperations.processAll();

				// Any child still pending keeps this operation pending; with zero file entries the
				// list is empty, so the request gets an empty table on the first pass.
				if (this.intPendingOperations.size() > 0) {
					return false;
				}

				// Files that failed to read or parse are missing from the table; they leave no
				// error in the response.
				this.fixRequest.complete(this.resultBuilder.build().store(false));
				return true;
			}

			/**
			 * An open request is answered with service unavailable, and the child list is cleaned
			 * up, releasing any reads still in flight.
			 */
			@Override
			protected void onRelease() {
				this.fileListDirectoryResult.removeEndSignalable(this.isTaskSignalable);
				if (!this.fixRequest.isCompleted()) {
					this.fixRequest.completeWithServiceUnavailable();
				}

				References.cleanupNullable(this.intPendingOperations);
				References.cleanup(this.fixRequest);
				References.cleanup(this.fixAnynodeSession);
				References.cleanup(this.isTrs);
			}
		}

		/**
		 * Reads one template file, decodes it as a text store and restores a config into the
		 * shared builder. Every ended outcome returns true, so failures drop just this file.
		 */
		private static final class GetMulticastDeviceTemplateOperation extends BaseReferenceCountedObject
				implements ReferenceCountedPendingOperation {
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
					GetMulticastDeviceTemplateOperation.class);
			private final TraceStream isTrs;
			private final Signalable isTaskSignalable;
			private final PbFutureResult<PbOptional<PbBuffer>, PbException> fixFileResult;
			/**
			 * Not retained: the parent operation owns the builder and outlives its children, since
			 * it releases them in its own onRelease.
			 */
			private ProvisioningDeviceConfigTable.Builder intResultBuilder;

			public GetMulticastDeviceTemplateOperation(TraceStream trs, Signalable taskSignalable, PbFutureResult<PbOptional<PbBuffer>, PbException> fileResult,
					ProvisioningDeviceConfigTable.Builder resultBuilder) {
				super(SORT);
				PbArguments.checkNotNull(trs, "trs");
				PbArguments.checkNotNull(taskSignalable, "taskSignalable");
				PbArguments.checkNotNull(fileResult, "fileResult");
				PbArguments.checkNotNull(resultBuilder, "resultBuilder");

				this.isTrs = References.retain(trs);
				this.isTaskSignalable = taskSignalable;
				this.fixFileResult = fileResult;
				this.intResultBuilder = resultBuilder;

				this.fixFileResult.addEndSignalable(taskSignalable);
			}

			@Override
			public boolean process() {
				if (!this.fixFileResult.isEnd()) {
					return false;
				}

				// Starts empty so the variable is assigned on every path before the catch returns.
				PbOptional<PbBuffer> result = PbOptional.empty();
				try {
					result = this.fixFileResult.get();
				} catch (PbException e) {
					String failedString = "Getting multicast device template file failed.";
					this.isTrs.setNotable();
					this.isTrs.appendBuffer(this.getClass(), "process", failedString, e, false);

					// Read errors are traced only; the parent still completes with whatever other
					// files produced.
					return true;
				}

				// The file may have vanished since the directory was listed.
				if (!result.isPresent()) {
					this.isTrs.setNotable();
					this.isTrs.append(this.getClass(), "process", "Getting multicast device template file failed.");

					return true;
				}

				this.isTrs.append(this.getClass(), "processGetMulticastDeviceTemplate", "Getting multicast device template file successful.");

				// The file body is decoded as a text-encoded store before it is restored into a
				// config.
				PbStore resultStore = PbStore.decodeFromTextBuffer(result.get());
				ProvisioningDeviceConfig config;
				try {
					// A store that does not restore as a device config is traced and skipped, like
					// a failed read.
					config = ProvisioningDeviceConfig.restore(resultStore);
				} catch (PbRestorationException e) {
					String failedString = "Getting multicast device template failed.";
					this.isTrs.setNotable();
					this.isTrs.appendBuffer(this.getClass(), "process", failedString, e, false);

					return true;
				}

				// Only configs that restored cleanly reach the builder that the parent turns into
				// the response.
				this.intResultBuilder.add(config);
				return true;
			}

			/**
			 * Detaches the task signalable from the file future so a late end does not signal a
			 * released operation.
			 */
			@Override
			protected void onRelease() {
				this.fixFileResult.removeEndSignalable(this.isTaskSignalable);

				References.cleanup(this.isTrs);
			}
		}
	}
}
