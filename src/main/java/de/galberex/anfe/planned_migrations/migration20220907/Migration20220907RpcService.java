/*
 * Exposes one RPC function that starts the migration on the currently selected backend and answers
 * the call when the backend's future ends. The constructor registers the function with a request
 * queue, and startImpl makes the queue's can-poll alert wake the task. Each run drains the queue
 * and checks the caller's permissions and the required "ignore" flag. It then hands each valid
 * request to a MigrationOperation that starts the migration. The pending operations are then
 * processed, so a finished future completes its request with success or an error. Release
 * unregisters the function and the alert and drops all retained dependencies.
 */
package de.galberex.anfe.planned_migrations.migration20220907;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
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
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.HashMap;
import java.util.Map;

public final class Migration20220907RpcService
		extends SyncHaltTaskTemplate{
	public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
					Migration20220907RpcService.class);

	/**
	 * Lists the one function this service registers, with its duration left at the default.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

	private static final RpcFunction MIGRATION_20220907_START_FUNCTION;

	static{
		MIGRATION_20220907_START_FUNCTION = RpcFunction.newInstance("ANYNODEFE_MIGRATION_20220907_START");
		final Map<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();

		rpcFunctionsBuilder.put(MIGRATION_20220907_START_FUNCTION, PbDefaultable.getDefault());

		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}

	private Migration20220907RpcService(final Imp aImp){
		super(SORT, aImp);
	}

	/**
	 * Imp is released in finally on both paths, leaving only what the wrapper keeps.
	 */
	public static Migration20220907RpcService newInstance(
			final RpcFunctionRegistrar aRpcFunctionRegistrar,
			final UserManagement aUserManagement,
			final BackendSelectionService aBackendSelectionService,
			final TraceAnchorFactory aAnchorFactory
	){
		final Imp imp = new Imp(aRpcFunctionRegistrar, aUserManagement, aBackendSelectionService, aAnchorFactory);
		try{
			return new Migration20220907RpcService(imp);
		}finally{
			References.cleanup(imp);
		}
	}

	static final class Imp
			extends SyncHaltTaskTemplate.Imp{
		public static final ReferenceCountedObjectSort SORT =
				ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendSelectionService fixBackendSelectionService;

		/**
		 * The registrar delivers incoming calls here. Requests that arrive before start stay
		 * queued until startImpl hooks the task to the queue.
		 */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		/**
		 * Owns each started operation until its process call reports it done. The list is
		 * processed at the end of every run.
		 */
		private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

		private Imp(final RpcFunctionRegistrar aRpcFunctionRegistrar,
					final UserManagement aUserManagement,
					final BackendSelectionService aBackendSelectionService,
					final TraceAnchorFactory aAnchorFactory
		){
			super(SORT, Migration20220907RpcService.class, aAnchorFactory);

			PbArguments.checkNotNull(aRpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(aUserManagement, "userManagement");
			PbArguments.checkNotNull(aBackendSelectionService, "backendSelectionService");

			fixRpcFunctionRegistrar = References.retain(aRpcFunctionRegistrar);
			fixRpcFunctionRegistrar.addFunction(MIGRATION_20220907_START_FUNCTION, intRequestQueue);

			fixUserManagement = References.retain(aUserManagement);

			fixBackendSelectionService = References.retain(aBackendSelectionService);

		}

		@Override
		protected void onReleaseImpl(){
			// The function is removed first so that no new requests reach the queue while the rest
			// is torn down.
			fixRpcFunctionRegistrar.removeFunction(MIGRATION_20220907_START_FUNCTION);

			intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

			References.cleanup(fixRpcFunctionRegistrar);
			References.cleanup(fixUserManagement);
			References.cleanup(fixBackendSelectionService);

			References.cleanup(intRequestQueue);
			References.cleanup(intPendingOperations);
		}

		@Override
		protected void startImpl(){
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
		}

		@Override
		protected void runImpl(){
			while(true){
				// Draining stops when poll returns empty, so one run handles every request already
				// queued.
				final PbOptional<RpcRequest> request = intRequestQueue.poll();
				try{
					if(!request.isPresent()){
						break;
					}

					// Puts the request's trace under this task's trace before any outcome is
					// logged.
					request.get().completeAnchor(isTrs.childAnchorFactory());

					if(request.get().getFunction().equals(MIGRATION_20220907_START_FUNCTION)){
						processMigration20220907Start(request.get());
					}else{
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
						request.get().completeWithInternalServerError();
					}
				}finally{
					// The polled optional is released on every path, including the break on an
					// empty poll and an exception from processing.
					References.cleanup(request);
				}
			}
			// Re-arms the can-poll alert after draining, so the next request that arrives triggers
			// another run.
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());

			// Lets operations whose futures have ended answer their requests. Futures ending also
			// schedule this task, which brings execution here.
			intPendingOperations.processAll();
		}

		private void processMigration20220907Start(final RpcRequest aRequest){
			PbArguments.checkNotNull(aRequest, "request");

			// The lookup may be empty. Permissions come from the optional user, and the user
			// reference is released in finally even when permission is refused.
			final PbOptional<User> user = fixUserManagement.lookup(aRequest.initiatingUser());
			try {
				final Permissions permissions = User.getPermissions(user);
				// Both user-interface access and read-write configuration access are required;
				// lacking either ends the request with a permission error.
				if(
						!permissions.getUserInterface().includes(AccessPrivilege.ACCESS) ||
								!permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
				){
					isTrs.appendFmtNotable(getClass(), "processMigration20220907Start", "User has no permission to start migration 20220907. User: %s", User.getDisplayNameTrs(user));
					aRequest.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to update network peer whitelists."));
					return;
				}
			} finally {
				References.cleanup(user);
			}

			aRequest.sessionOrCreateSession().refresh();

			// The payload must carry a boolean "ignore"; without it the request ends with a
			// bad-request reply and no migration starts.
			final PbOptional<Boolean> ignore = aRequest.getPayload().getValueBool("ignore");
			if(!ignore.isPresent()){
				isTrs.appendNotable(getClass(), "processMigration20220907Start", "ignore paratemer not found.");
				aRequest.completeWithBadRequest();
				return;
			}

			// The constructor already starts the migration. The list keeps its own reference, so
			// the local one is released right away.
			final MigrationOperation pendingOperation = new MigrationOperation(this, aRequest, ignore.get());
			try{
				intPendingOperations.add(pendingOperation);
			}finally{
				References.cleanup(pendingOperation);
			}

		}

		/**
		 * Ties one RPC request to one backend migration future. It answers the request once the
		 * future ends, or with an error if it is released before that.
		 */
		private static final class MigrationOperation
				extends BaseReferenceCountedObject
				implements ReferenceCountedPendingOperation{
			public static final ReferenceCountedObjectSort SORT =
					ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
							MigrationOperation.class);

			private final TraceStream isTrs = Trace.newStream(MigrationOperation.class);

			private final Imp fixImp;
			private final RpcRequest fixRequest;
			private final PbFutureResult<PbVoid, PbException> fixFutureResult;


			public MigrationOperation(final Imp aImp, final RpcRequest aRequest, final boolean ignore){
				super(SORT);

				PbArguments.checkNotNull(aImp, "imp");
				PbArguments.checkNotNull(aRequest, "request");

				fixImp = aImp;

				// Anchors this operation's own trace stream under the parent anchor of the owning
				// task's trace.
				fixImp.isTrs.parentAnchorFactory().createAndComplete(isTrs);
				isTrs.append(getClass(), "", "Ignore: " + ignore);

				fixRequest = References.retain(aRequest);

				// The backend is held only long enough to start the migration; the returned future
				// is kept on its own.
				final Backend<?,?> backend = fixImp.fixBackendSelectionService.getBackend();
				try {
					fixFutureResult = backend.migration20220907Service().startMigration(PbOptional.empty(), ignore);
				}finally{
					References.cleanup(backend);
				}

				// Registers the owning task with the future's end signal, so the task runs and
				// processes this operation as soon as the migration finishes.
				fixFutureResult.addEndSignalable(fixImp.isTask.asSignalable());
			}

			@Override
			public boolean process(){
				// Returning false keeps the operation pending until the future has ended.
				if(!fixFutureResult.isEnd()){
					return false;
				}

				try {
					// A failed migration surfaces here as a PbException and is answered with a
					// retry-later error. Either way true is returned, because the request is now
					// answered.
					fixFutureResult.get();
				} catch (PbException e) {
					isTrs.appendExceptionNotable(getClass(), "process", "Error on migration 20220907.", e);
					fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Objects couldn't be adjusted. Try again later."));
					return true;
				}

				isTrs.append(getClass(), "process", "Migration 20220907 successful.");
				fixRequest.complete();

				return true;
			}

			@Override
			protected void onRelease(){
				isTrs.append(getClass(), "onRelease", "Release");
				fixFutureResult.removeEndSignalable(fixImp.isTask.asSignalable());

				if(!fixRequest.isCompleted()){
					fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Objects could not be adjusted. Try again later."));
				}
				References.cleanup(fixRequest);

				References.cleanup(isTrs);
			}

		}

	}
}
