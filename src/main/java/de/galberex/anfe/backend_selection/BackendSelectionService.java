/*
 * Tracks which backend is selected, either the local one or a named remote one, and serves the
 * RPCs that read and change that choice. The public class checks its own release state under its
 * monitor and then forwards each call to the inner implementation, which holds all the state.
 * Changes requested through select() or the set RPC are staged in a pending entry. A task run
 * drains the queued requests and then commits the pending entry, asserting the value-updated
 * signal if the entry differs. Readers only ever see the committed entry, so a change becomes
 * visible after the next task run.
 */
package de.galberex.anfe.backend_selection;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.LocalBackendEntry;
import de.galberex.anfe.backend.RemoteBackendEntry;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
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

import java.util.HashMap;

public final class BackendSelectionService extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, BackendSelectionService.class);

	/**
	 * Maps the two RPC functions that the task dispatches on, each to a default duration; the
	 * static block builds it once and it cannot be modified afterwards.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
	private static final RpcFunction GET_SELECTED_BACKEND_NAME_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_SELECTED_BACKEND_NAME");
	private static final RpcFunction SET_SELECTED_BACKEND_NAME_FUNCTION = RpcFunction.newInstance("ANYNODEFE_SET_SELECTED_BACKEND_NAME");

	static {
		final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<RpcFunction, PbDefaultable<PbDuration>>();
		rpcFunctionsBuilder.put(GET_SELECTED_BACKEND_NAME_FUNCTION, PbDefaultable.<PbDuration>getDefault());
		rpcFunctionsBuilder.put(SET_SELECTED_BACKEND_NAME_FUNCTION, PbDefaultable.<PbDuration>getDefault());

		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}

	/**
	 * Owns the committed and pending selections, the request queue and the task, and guards all of
	 * them with its own monitor.
	 */
	final static class Imp extends BaseReferenceCountedObject {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, BackendSelectionService.Imp.class);

		/**
		 * Runs start() after construction because the constructor does not bind the task to this
		 * object and does not arm it on the request queue.
		 */
		public static Imp newInstance(final UserManagement userManagement, final BackendsService backendsService, final PbOptional<TraceAnchorFactory> anchorFactory) {
			final Imp result = new Imp(userManagement, backendsService, anchorFactory);
			result.start();
			return result;
		}

		private final TraceStream isTrs = Trace.newStream(BackendSelectionService.class);
		private final Task isTask = Task.newInstance(new TaskFunc());

		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;

		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

		/**
		 * The committed selection that the getters return; only the end of a task run replaces it.
		 */
		private BackendEntry<?> extBackendEntry;
		/**
		 * The pending selection that adjustNewBackend stages; a task run commits it only if it
		 * differs from extBackendEntry.
		 */
		private BackendEntry<?> extNewBackendEntry;
		/**
		 * The name from select(), or null when nothing is waiting; null is distinct from a present
		 * but empty optional.
		 */
		private PbOptional<AnynodefeBackendName> extNameToSelect;
		/**
		 * Asserted on each commit and then replaced by a fresh signal, so signalables registered
		 * before a change are signalled once and are not carried over to the next change.
		 */
		private Signal extValueUpdatedSignal = Signal.newInstance();

		private Imp(
			final UserManagement userManagement,
			final BackendsService backendsService,
			final PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backendsService, "backendsService");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			if (anchorFactory.isPresent()) {
				anchorFactory.get().createAndComplete(isTrs);
			}

			// Initialize refcount consts
			fixUserManagement = References.retain(userManagement);
			fixBackendsService = References.retain(backendsService);

			// Initialize refcount externals
			extBackendEntry = LocalBackendEntry.newInstance(fixBackendsService.localBackend());
			// Starts with the local backend as both the committed and the pending entry, each
			// field holding its own reference, so the first task run finds no change to commit.
			extNewBackendEntry = References.retain(extBackendEntry);
		}

		public void completeAnchor(final TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			synchronized (isMonitor) {
				checkReleased();
				anchorFactory.createAndComplete(isTrs);
			}
		}

		public Backend<?, ?> getBackend() {
			synchronized (isMonitor) {
				checkReleased();
				// Returns the backend without retaining anything, unlike getBackendEntry.
				return extBackendEntry.getBackend();
			}
		}

		public BackendEntry<?> getBackendEntry() {
			synchronized (isMonitor) {
				checkReleased();
				// Retains the entry, so the caller owns a reference and must release it.
				return References.retain(extBackendEntry);
			}
		}

		public PbOptional<AnynodefeBackendName> getSelectedBackendName() {
			synchronized (isMonitor) {
				checkReleased();
				// Reads the committed entry, so a pending select() or set request shows up here
				// only after the task has run.
				return BackendEntry.getName(extBackendEntry);
			}
		}

		public void addValueUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extValueUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeValueUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extValueUpdatedSignal.removeSignalable(signalable);
			}
		}

		public void select(final PbOptional<AnynodefeBackendName> name) {
			PbArguments.checkNotNull(name, "name");
			synchronized (isMonitor) {
				checkReleased();
				// Keeps only the latest name; a second select() made before the task runs replaces
				// the first.
				extNameToSelect = name;
				isTask.schedule();
			}
		}

		public void transferRequest(final RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			synchronized (isMonitor) {
				checkReleased();

				// A refused offer is completed at once with service unavailable, so the request
				// still gets an answer.
				final boolean offered = intRequestQueue.offer(request);
				if (!offered) {
					request.completeWithServiceUnavailable();
				}
			}
		}

		public void halt() {
			synchronized (isMonitor) {
				checkReleased();
				// Halts the task, traces the halt, and then schedules the task.
				isTask.halt();
				isTrs.append(getClass(), "halt", "Task halt.");
				isTask.schedule();
			}
		}

		@Override
		protected void onRelease() {
			synchronized (isMonitor) {
				isTrs.append(getClass(), "onRelease", "Release");

				// Refcount consts
				References.cleanup(fixUserManagement);
				References.cleanup(fixBackendsService);

				// Refcount internals
				References.cleanup(intRequestQueue);

				// Refcount externals
				References.cleanup(extBackendEntry);
				References.cleanup(extNewBackendEntry);

				References.cleanup(isTrs);
			}
		}

		private void start() {
			// Binding the closure and adding the queue alertable happen here, on a fully
			// constructed object; after this, a request offered to the queue schedules a run.
			isTask.setClosure(this);
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
		}

		private void adjustNewBackend(final PbOptional<AnynodefeBackendName> newName) {
			PbArguments.checkNotNull(newName, "newName");

			// The optional returned by the lookup is released in the finally block whichever
			// branch runs.
			PbOptional<? extends BackendEntry<?>> newBackendEntry = fixBackendsService.getBackendEntry(newName);

			try {
				// A found entry is copied into the pending field; an unknown name falls back to a
				// freshly created local entry, so the pending selection always refers to some
				// backend.
				if (newBackendEntry.isPresent()) {
					extNewBackendEntry = References.copy(extNewBackendEntry, newBackendEntry.get());
				} else {
					extNewBackendEntry = References.set(extNewBackendEntry, LocalBackendEntry.newInstance(fixBackendsService.localBackend()));
				}
			} finally {
				References.cleanup(newBackendEntry);
			}
		}

		private final class TaskFunc implements Task.TaskFunction {
			@Override
			public void run(final Task task) {
				synchronized (isMonitor) {
					checkReleased();

					// Registered again on every run, so a change in the backends list schedules
					// another run; that run re-resolves the committed name, and if the selected
					// remote backend is gone, the lookup comes back absent and the local backend
					// is staged.
					fixBackendsService.addBackendsUpdatedSignalable(isTask.asSignalable());

					// A pending select() takes precedence over re-resolving the current entry;
					// extNameToSelect is cleared once applied, so later runs re-resolve the
					// current entry.
					if (extNameToSelect != null) {
						adjustNewBackend(extNameToSelect);
						extNameToSelect = null;
					} else {
						adjustNewBackend(BackendEntry.getName(extBackendEntry));
					}

					// Drains every queued request; each polled optional is released in the finally
					// block, including the empty one that ends the loop.
					while (true) {
						final PbOptional<RpcRequest> request = intRequestQueue.poll();
						try {
							if (!request.isPresent()) {
								break;
							}
							request.get().completeAnchor(isTrs.childAnchorFactory());

							if (request.get().getFunction().equals(GET_SELECTED_BACKEND_NAME_FUNCTION)) {
								processGetSelectedBackendName(request.get());
							} else if (request.get().getFunction().equals(SET_SELECTED_BACKEND_NAME_FUNCTION)) {
								processSetSelectedBackendName(request.get());
							} else {
								// Any other function is traced as notable and answered with an
								// internal server error.
								isTrs.setNotable();
								isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
								request.get().completeWithInternalServerError();
							}
						} finally {
							References.cleanup(request);
						}
					}

					// Re-arms the queue alert after draining, so a request that arrives later
					// schedules the next run.
					intRequestQueue.addCanPollAlertable(isTask.asAlertable());

					// Commits only after all requests have run, so several set requests in one run
					// produce a single change and a single signal; the replacement signal is
					// created after the old one is asserted, so signalables added afterwards wait
					// for the next change.
					if (!extBackendEntry.equals(extNewBackendEntry)) {
						extBackendEntry = References.copy(extBackendEntry, extNewBackendEntry);
						extValueUpdatedSignal.setAsserted();
						extValueUpdatedSignal = Signal.newInstance();

						isTrs.appendFmt(getClass(), "run", "Value changed. Name: %s", BackendEntry.getName(extBackendEntry).toString("-"));
					}
				}
			}

			private void processGetSelectedBackendName(final RpcRequest request) {
				PbArguments.checkNotNull(request, "request");
				// Requires user interface access for the initiating user; the looked-up user is
				// released before any reply is built.
				final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					final Permissions permissions = User.getPermissions(user);
					if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "processGetSelectedBackendName", "User has no permission to get the selected backend. User: %s", User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the selected backend."));
						return;
					}
				} finally {
					References.cleanup(user);
				}

				// Only a remote entry puts backendName into the reply; for the local backend the
				// request completes without a payload, which matches an absent selected name.
				if (extBackendEntry instanceof RemoteBackendEntry) {
					final RemoteBackendEntry remoteBackendEntry = (RemoteBackendEntry)extBackendEntry;
					final PbStore.Builder builder = PbStore.Builder.newInstance();
					builder.setValue("backendName", remoteBackendEntry.getName());
					request.complete(builder.build());
				} else {
					request.complete();
				}
			}

			private void processSetSelectedBackendName(final RpcRequest request) {
				PbArguments.checkNotNull(request, "request");
				final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					final Permissions permissions = User.getPermissions(user);
					if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "processSetSelectedBackendName", "User has no permission to set the selected backend. User: %s", User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to set the selected backend."));
						return;
					}
				} finally {
					References.cleanup(user);
				}

				// Refreshes the session, creating one if needed, before the change is staged.
				request.sessionOrCreateSession().refresh();
				// Parses backendName from the payload; adjustNewBackend then stages either the
				// matching entry or the local backend, and this reply is sent before the end of
				// the run commits the change.
				final PbOptional<AnynodefeBackendName> newName = AnynodefeBackendName.fromString(request.getPayload().getValue("backendName"));
				adjustNewBackend(newName);
				request.complete();
			}
		}
	}

	/**
	 * Holds all the state; each public method forwards to it only after checking that this wrapper
	 * has not been released.
	 */
	private final Imp imp;

	/**
	 * Builds the service without a trace anchor factory.
	 */
	public static BackendSelectionService newInstance(final UserManagement userManagement, final BackendsService backendsService) {
		return newInstance(userManagement, backendsService, PbOptional.<TraceAnchorFactory>empty());
	}

	/**
	 * Wraps the given factory in an optional so that every overload goes through one constructor.
	 */
	public static BackendSelectionService newInstance(final UserManagement userManagement, final BackendsService backendsService, final TraceAnchorFactory anchorFactory) {
		return newInstance(userManagement, backendsService, PbOptional.of(anchorFactory));
	}

	public static BackendSelectionService newInstance(
		final UserManagement userManagement,
		final BackendsService backendsService,
		final PbOptional<TraceAnchorFactory> anchorFactory
	) {
		return new BackendSelectionService(userManagement, backendsService, anchorFactory);
	}

	private BackendSelectionService(
		final UserManagement userManagement,
		final BackendsService backendsService,
		final PbOptional<TraceAnchorFactory> anchorFactory
	) {
		super(SORT);
		imp = Imp.newInstance(userManagement, backendsService, anchorFactory);
	}

	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		synchronized (isMonitor) {
			checkReleased();
			imp.completeAnchor(anchorFactory);
		}
	}

	public Backend<?, ?> getBackend() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.getBackend();
		}
	}

	public BackendEntry<?> getBackendEntry() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.getBackendEntry();
		}
	}

	public PbOptional<AnynodefeBackendName> getSelectedBackendName() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.getSelectedBackendName();
		}
	}

	/**
	 * The value of this service: the name of the selected backend, absent for the local backend.
	 * The value-updated signalables below are signalled when it changes.
	 */
	public PbOptional<AnynodefeBackendName> getValue() {
		return getSelectedBackendName();
	}

	public void addValueUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.addValueUpdatedSignalable(signalable);
		}
	}

	public void removeValueUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.removeValueUpdatedSignalable(signalable);
		}
	}

	public void select(final PbOptional<AnynodefeBackendName> name) {
		synchronized (isMonitor) {
			checkReleased();
			imp.select(name);
		}
	}

	public void transferRequest(final RpcRequest request) {
		PbArguments.checkNotNull(request, "request");
		synchronized (isMonitor) {
			checkReleased();
			imp.transferRequest(request);
		}
	}

	@Override
	protected void onRelease() {
		// Halts the implementation's task before dropping this wrapper's reference to the
		// implementation.
		imp.halt();
		References.cleanup(imp);
	}
}
