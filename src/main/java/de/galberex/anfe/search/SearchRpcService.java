/*
 * Runs a task that drains an RPC request queue. The static factory builds an Imp that holds
 * retained references to its collaborators and hands it to SearchRpcService, which passes it on to
 * SyncHaltTaskTemplate. startImpl registers the task's alertable on the queue so the task is
 * resumed when requests can be polled. Each runImpl pass polls until the queue is empty, completes
 * each request's trace anchor with a child anchor factory, registers the alertable again and then
 * processes the pending operations. onReleaseImpl removes the alertable and releases every
 * reference the Imp retained.
 */
package de.galberex.anfe.search;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.HashMap;

public final class SearchRpcService extends SyncHaltTaskTemplate {

	/**
	 * Reference-counting sort for the outer wrapper; Imp declares its own sort below.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, SearchRpcService.class);

	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

	static {
		final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<RpcFunction, PbDefaultable<PbDuration>>();
		// ImmutableMap.copyOf takes a copy, so the table is fixed at class initialization and
		// later changes to the HashMap would not reach it.
		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}

	public static SearchRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
			UserManagement userManagement, BackendSelectionService backendSelectionService,
			CertificateIssuanceControlSearchDataService certificateIssuanceControlSearchDataService,
			TraceAnchorFactory anchorFactory) {
		// Imp retains each collaborator itself, so the caller keeps ownership of the references it
		// passed in.
		Imp imp = new Imp(
				rpcFunctionRegistrar, userManagement, backendSelectionService,
				certificateIssuanceControlSearchDataService, anchorFactory);
		// The finally releases the factory's own reference to imp both on success and when the
		// constructor throws, so after this call imp lives on only through the reference the
		// template holds.
		try {
			return new SearchRpcService(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private SearchRpcService(Imp imp) {
		super(SORT, imp);
	}


	static final class Imp extends SyncHaltTaskTemplate.Imp {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE, Imp.class);

		////////////////////////////////////////////////////////////
		//  Members

		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendSelectionService fixBackendSelectionService;
		private final CertificateIssuanceControlSearchDataService fixCertificateIssuanceControlSearchDataService;

		private final RpcRequestQueue intRequestQueue;
		private final ReferenceCountedPendingOperationList intPendingOperations;

		////////////////////////////////////////////////////////////
		//  Construction

		private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
				BackendSelectionService backendSelectionService,
				CertificateIssuanceControlSearchDataService certificateIssuanceControlSearchDataService,
				TraceAnchorFactory anchorFactory) {
			// Only the four collaborators are null-checked here; anchorFactory goes straight to
			// the superclass.
			super(SORT, SearchRpcService.class, anchorFactory);
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
			PbArguments.checkNotNull(certificateIssuanceControlSearchDataService,
					"certificateIssuanceControlSearchDataService");

			// init final fields
			this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			this.fixUserManagement = References.retain(userManagement);
			this.fixBackendSelectionService = References.retain(backendSelectionService);
			this.fixCertificateIssuanceControlSearchDataService = References.retain(certificateIssuanceControlSearchDataService);

			// init internal fields
			this.intRequestQueue = RpcRequestQueue.newInstance();
			this.intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

		}

		////////////////////////////////////////////////////////////
		//  Lifecycle

		@Override
		protected void onReleaseImpl() {
			// remove alertables
			this.intRequestQueue.removeCanPollAlertable(this.isTask.asAlertable());

			// release references
			References.cleanup(this.fixRpcFunctionRegistrar);
			References.cleanup(this.fixUserManagement);
			References.cleanup(this.fixBackendSelectionService);
			References.cleanup(this.fixCertificateIssuanceControlSearchDataService);
			// The queue is released only after the task's alertable was removed from it above, so
			// the queue no longer refers to the task once it is gone.
			References.cleanup(this.intRequestQueue);
			References.cleanup(this.intPendingOperations);
		}


		////////////////////////////////////////////////////////////
		//  Start/Run

		@Override
		protected void startImpl() {
			// register as alertable to get resumed when polled requests are
			// available
			this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
		}

		/**
		 * Drains the queue completely before registering the alertable again, in the same way
		 * startImpl does, so that a request arriving later resumes the task for another pass;
		 * pending operations are processed after draining.
		 */
		protected void runImpl() {
			{
				// poll all current requests
				while (true) {
					// poll returns an empty optional when nothing is left, which ends the loop;
					// the finally releases the optional on that empty break as well as after a
					// completed request.
					final PbOptional<RpcRequest> request = this.intRequestQueue.poll();
					try {
						if (!request.isPresent()) {
							break;
						}

						// complete request's anchor
						request.get().completeAnchor(this.isTrs.childAnchorFactory());
					} finally {
						// release request
						References.cleanup(request);
					}
				}
			}

			// register as alertable to get resumed when polled requests are
			// available again
			this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());

			// process pending operations
			this.intPendingOperations.processAll();
		}

	}
}
