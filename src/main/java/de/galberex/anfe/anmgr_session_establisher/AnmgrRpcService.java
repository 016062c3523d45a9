/*
 * Exposes three RPC functions that read the ANMGR session establishment options, read the
 * establishment state, and write the options. Each write is followed by a configuration save.
 * Requests for all three functions land in one queue, and the task drains that queue in runImpl.
 * The two reads are answered at once after a permission check. A write becomes a coroutine that is
 * resumed each time the task runs, until the options update and the config save have finished. The
 * functions are registered in startImpl and removed during release preparation, so requests only
 * arrive between those two points.
 */
package de.galberex.anfe.anmgr_session_establisher;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.rpc.RpcPermissionsUtils;
import de.galberex.anfe.rpc.RpcRequestCompletedException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.ipcx.client.IpcxClientEndpointEstablisherMapServiceOptionsProvider;
import de.galberex.ipcx.client.IpcxClientEndpointEstablisherOptionsMap;
import de.galberex.main.std.MainStdStorageService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.RpcOriginator2;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUserKey;

import java.util.HashMap;
import java.util.Map;

/**
 * Service that provides access for authorized users to read the ANMGR
 * session establishment options and state and to write the options.
 * Writing the options also saves the configuration.
 */
public final class AnmgrRpcService extends AsyncHaltTaskTemplate {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnfeModule.INSTANCE, AnmgrRpcService.class);
	/**
	 * Maps each exposed function to the default duration value; it is built once in the static
	 * block and cannot be changed afterwards.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
	
	private static final RpcFunction GET_ANMGR_SESSION_ESTABLISHMENT_OPTIONS
			= RpcFunction.newInstance("ANYNODEFE_GET_ANMGR_SESSION_ESTABLISHMENT_OPTIONS");
	private static final RpcFunction SET_ANMGR_SESSION_ESTABLISHMENT_OPTIONS
			= RpcFunction.newInstance("ANYNODEFE_SET_ANMGR_SESSION_ESTABLISHMENT_OPTIONS");
	private static final RpcFunction GET_ANMGR_SESSION_ESTABLISHMENT_STATE
			= RpcFunction.newInstance("ANYNODEFE_GET_ANMGR_SESSION_ESTABLISHMENT_STATE");
	
	/**
	 * A caller must hold all three privileges to write; the only difference from the get-options
	 * check is that configuration mode needs READ_WRITE_ACCESS instead of READ_ACCESS.
	 */
	private static final Permissions SET_ANMGR_SESSION_ESTABLISHMENT_OPTIONS_MINIMUM_PERMISSIONS
			= Permissions.Builder.newInstance()
					.setUserInterface(AccessPrivilege.ACCESS)
					.setAdministration(AccessPrivilege.ACCESS)
					.setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
					.build();
	
	static {
		Map<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder
				= new HashMap<RpcFunction, PbDefaultable<PbDuration>>();
		
		rpcFunctionsBuilder.put(
				GET_ANMGR_SESSION_ESTABLISHMENT_OPTIONS,
				PbDefaultable.<PbDuration>getDefault());
		rpcFunctionsBuilder.put(
				SET_ANMGR_SESSION_ESTABLISHMENT_OPTIONS,
				PbDefaultable.<PbDuration>getDefault());
		rpcFunctionsBuilder.put(
				GET_ANMGR_SESSION_ESTABLISHMENT_STATE,
				PbDefaultable.<PbDuration>getDefault());
		
		// Copying into an ImmutableMap means the HashMap builder never leaks and callers cannot
		// change the table.
		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}
	
	public static AnmgrRpcService newInstance(
			RpcFunctionRegistrar rpcFunctionRegistrar,
			UserManagement userManagement,
			AnmgrSessionEstablishmentStateService anmgrSessionEstablishmentStateService,
			IpcxClientEndpointEstablisherMapServiceOptionsProvider ipcxClientChannelEstablisherOptionsMapProvider,
			TraceAnchorFactory anchorFactory) {
		// The constructor arguments are null-checked and retained inside Imp, not here.
		Imp imp = new AnmgrRpcService.Imp(rpcFunctionRegistrar, userManagement,
				anmgrSessionEstablishmentStateService, ipcxClientChannelEstablisherOptionsMapProvider,
				anchorFactory);
		try {
			return new AnmgrRpcService(imp);
		} finally {
			// Runs whether or not the wrapper constructor throws, so the local imp reference is
			// cleaned up on both paths.
			References.cleanup(imp);
		}
	}
	
	private AnmgrRpcService(Imp imp) {
		super(SORT, imp);
	}
	
	/**
	 * Holds the retained dependencies, the shared request queue and the pending write coroutines,
	 * and implements the task's start, run and release hooks.
	 */
	static final class Imp extends AsyncHaltTaskTemplate.Imp {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				AnfeModule.INSTANCE, Imp.class);
		
		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;
		private final AnmgrSessionEstablishmentStateService fixAnmgrSessionEstablishmentStateService;
		private final IpcxClientEndpointEstablisherMapServiceOptionsProvider
				fixIpcxClientChannelEstablisherOptionsMapProvider;
		
		/**
		 * Single queue for all three functions, so runImpl is the only place requests are
		 * dispatched.
		 */
		private final RpcRequestQueue intRequestQueue;
		/**
		 * Write coroutines that have not finished yet; they are advanced on every run of the task.
		 */
		private final PendingNoExceptCoroutineList intPendingCoroutines;
		
		private Imp(
				RpcFunctionRegistrar rpcFunctionRegistrar,
				UserManagement userManagement,
				AnmgrSessionEstablishmentStateService anmgrSessionEstablishmentStateService,
				IpcxClientEndpointEstablisherMapServiceOptionsProvider ipcxClientChannelEstablisherOptionsMapProvider,
				TraceAnchorFactory anchorFactory) {
			super(SORT, AnmgrRpcService.class, anchorFactory);
			
			// The queue and the coroutine list are created before the arguments are checked, so
			// both fields are set even when a check throws.
			this.intRequestQueue = RpcRequestQueue.newInstance();
			this.intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();
			
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(anmgrSessionEstablishmentStateService, "anmgrSessionEstablishmentStateService");
			PbArguments.checkNotNull(ipcxClientChannelEstablisherOptionsMapProvider,
					"ipcxClientChannelEstablisherOptionsMapProvider");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			
			// Each dependency is retained before its trace anchor is completed, so the anchor call
			// always runs on an object this Imp holds; the anchor factory itself is checked but
			// not retained.
			this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			this.fixRpcFunctionRegistrar.completeAnchor(isTrs.parentAnchorFactory());
			this.fixUserManagement = References.retain(userManagement);
			this.fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
			this.fixAnmgrSessionEstablishmentStateService = References.retain(anmgrSessionEstablishmentStateService);
			this.fixAnmgrSessionEstablishmentStateService.completeAnchor(isTrs.parentAnchorFactory());
			this.fixIpcxClientChannelEstablisherOptionsMapProvider = References.retain(
					ipcxClientChannelEstablisherOptionsMapProvider);
			this.fixIpcxClientChannelEstablisherOptionsMapProvider.completeAnchor(isTrs.parentAnchorFactory());
		}
		
		@Override
		protected void onReleasePreparationImpl() {
			isTrs.append(Imp.class, "onRelease", "Release");
			
			// The functions are unregistered and the alertable removed before the superclass hook,
			// so no new request can wake the task while it is being released.
			fixRpcFunctionRegistrar.removeFunction(GET_ANMGR_SESSION_ESTABLISHMENT_OPTIONS);
			fixRpcFunctionRegistrar.removeFunction(SET_ANMGR_SESSION_ESTABLISHMENT_OPTIONS);
			fixRpcFunctionRegistrar.removeFunction(GET_ANMGR_SESSION_ESTABLISHMENT_STATE);
			
			intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
			
			super.onReleasePreparationImpl();
		}
		
		@Override
		protected void onReleaseImpl() {
			// Drops the references taken in the constructor, together with the queue this Imp
			// created.
			References.cleanup(fixAnmgrSessionEstablishmentStateService);
			References.cleanup(fixIpcxClientChannelEstablisherOptionsMapProvider);
			References.cleanup(fixRpcFunctionRegistrar);
			References.cleanup(fixUserManagement);
			References.cleanup(intRequestQueue);
			
			super.onReleaseImpl();
		}
		
		@Override
		protected void startImpl() {
			super.startImpl();
			
			// All three functions share intRequestQueue; runImpl tells them apart by comparing the
			// request's function.
			fixRpcFunctionRegistrar.addFunction(
					GET_ANMGR_SESSION_ESTABLISHMENT_OPTIONS,
					intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(
					SET_ANMGR_SESSION_ESTABLISHMENT_OPTIONS,
					intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(
					GET_ANMGR_SESSION_ESTABLISHMENT_STATE,
					intRequestQueue);
			
			// Registered last, so the task is only alerted once every function can deliver into
			// the queue.
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
		}
		
		@Override
		protected void runImpl() {
			super.runImpl();
			
			// Drains the queue until poll returns empty. Reads are completed inline, a write
			// becomes a pending coroutine, and an unknown function is answered with an internal
			// server error.
			for (;;) {
				final PbOptional<RpcRequest> request = intRequestQueue.poll();
				try {
					if (!request.isPresent()) {
						break;
					}
					// Gives the request a child trace anchor before any handler or coroutine uses
					// it.
					request.get().completeAnchor(isTrs.childAnchorFactory());
					if (request.get().getFunction().equals(GET_ANMGR_SESSION_ESTABLISHMENT_OPTIONS)) {
						processGetSessionEstablishmentOptions(request.get());
					} else if (request.get().getFunction().equals(SET_ANMGR_SESSION_ESTABLISHMENT_OPTIONS)) {
						intPendingCoroutines.add(new SetSessionEstablishmentOptionsCoroutine(request.get()));
					} else if (request.get().getFunction().equals(GET_ANMGR_SESSION_ESTABLISHMENT_STATE)) {
						processGetSessionEstablishmentState(request.get());
					} else {
						isTrs.setNotable();
						isTrs.appendFmt(Imp.class, "run", "Unexpected request: %s",
								request.get().getFunction());
						request.get().completeWithInternalServerError();
					}
				} finally {
					// Runs for the empty optional too, so every poll result is cleaned up,
					// including the one that ends the loop.
					References.cleanup(request);
				}
			}
			// The alertable is added again after draining so that the next request placed in the
			// queue wakes the task.
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
			
			// In normal operation, pending writes only advance. Once a halt is requested, every
			// coroutine must finish in this pass, because haltTask follows straight after.
			if (!extHalt) {
				intPendingCoroutines.processAll();
			} else {
				intPendingCoroutines.processAllAndAssertEmpty();
				haltTask();
			}
		}
		
		private void processGetSessionEstablishmentOptions(RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			
			final String method = "processGetSessionEstablishmentOptions";
			// check permission
			final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			try {
				final Permissions permissions = User.getPermissions(user);
				// The user needs UI access, administration access and configuration-mode read
				// access. For example, a user whose configuration mode includes READ_ACCESS but
				// not READ_WRITE_ACCESS passes this check, yet the write coroutine refuses the
				// same user.
				if ((permissions.getUserInterface().includes(AccessPrivilege.ACCESS))
						&& (permissions.getAdministration().includes(AccessPrivilege.ACCESS))
						&& (permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS))) {
					// permitted: do nothing
				} else {
					// not permitted
					isTrs.setNotable();
					isTrs.appendFmt(Imp.class, method,
							"User has no permission to get the ANMGR establishment options. User: %s",
							User.getDisplayNameTrs(user));
					request.completeWithError(
							AnynodefeNoPermissionRpcException.newInstance(
									"No permission to get the ANMGR establishment options."));
					return;
				}
			} finally {
				References.cleanup(user);
			}
			
			// The session is only refreshed after permission is granted.
			request.sessionOrCreateSession().refresh();
			final IpcxClientEndpointEstablisherOptionsMap optionsMap
					= fixIpcxClientChannelEstablisherOptionsMapProvider.getValue();
			// Converts the current options map into the RPC list form and serializes it as the
			// response payload.
			final AnmgrSessionEstablishmentOptionsList rpcOptionsMap
					= AnmgrSessionEstablishmentOptionsList.fromOptions(optionsMap);
			request.complete(rpcOptionsMap.store(PbStoreOptions.SERIALIZATION_INSTANCE));
		}
		
		private void processGetSessionEstablishmentState(RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			
			final String method = "processGetSessionEstablishmentState";
			// check permission
			final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			try {
				final Permissions permissions = User.getPermissions(user);
				// Unlike reading the options, reading the state does not require any
				// configuration-mode privilege.
				if ((permissions.getUserInterface().includes(AccessPrivilege.ACCESS))
						&& (permissions.getAdministration().includes(AccessPrivilege.ACCESS))) {
					// permitted: do nothing
				} else {
					// not permitted
					isTrs.setNotable();
					isTrs.appendFmt(Imp.class, method,
							"User has no permission to read the ANMGR establishment state. User: %s",
							User.getDisplayNameTrs(user));
					request.completeWithError(
							AnynodefeNoPermissionRpcException.newInstance(
									"No permission to read the ANMGR establishment state."));
					return;
				}
			} finally {
				References.cleanup(user);
			}
			
			request.sessionOrCreateSession().refresh();
			request.complete(fixAnmgrSessionEstablishmentStateService.getStateTable().store());
		}
		
		/**
		 * A write is a resumable state machine. The flags and the two futures record how far it
		 * got, so each processImpl call skips steps that are already done and waits on the step in
		 * progress. The order is fixed: permission check, then set options, then save config.
		 */
		private final class SetSessionEstablishmentOptionsCoroutine
				extends PbNoExceptCoroutine<PbVoid> {
			
			private final RpcRequest fixRequest;
			// int
			private boolean intPermissionsChecked;
			private boolean intSetOptionsDone;
			/**
			 * Stays null until the options update has been started; it is used both to avoid
			 * starting it twice and to wait for it to end.
			 */
			private PbFutureResult<PbVoid, PbException> intSetOptionsResult;
			private PbFutureResult<PbVoid, PbException> intSaveConfigResult;
			
			private SetSessionEstablishmentOptionsCoroutine(RpcRequest request) {
				PbArguments.checkNotNull(request, "request");
				this.fixRequest = References.retain(request);
			}
			
			@Override
			@SuppressWarnings("unused")
			protected void processImpl() {
				final String trsMethod = "processImpl";
				
				// check permissions
				if (!intPermissionsChecked) {
					try {
						// When the check fails, the utility completes the request itself and
						// throws RpcRequestCompletedException, so the catch block only has to end
						// the coroutine.
						RpcPermissionsUtils.checkPermissions(fixRequest,
								isTrs, getClass(), "processImpl",
								fixUserManagement,
								SET_ANMGR_SESSION_ESTABLISHMENT_OPTIONS_MINIMUM_PERMISSIONS,
								"modify the ANMGR establishment options");
					} catch (RpcRequestCompletedException e) {
						setResult(PbVoid.getInstance());
						return;
					}
					fixRequest.sessionOrCreateSession().refresh();
					
					intPermissionsChecked = true;
				}
				// set options
				if (!intSetOptionsDone) {
					if (intSetOptionsResult == null) {
						final PbStore newOptionsStore = fixRequest.getPayload();
						final AnmgrSessionEstablishmentOptionsList newOptions
								= AnmgrSessionEstablishmentOptionsList.restore(
										newOptionsStore,
										PbRestoreOptions.SERIALIZATION_INSTANCE);
						// The originator carries only the remote address; no user key is attached.
						final PbOptional<UsrUserKey> userKey = PbOptional.empty();
						intSetOptionsResult = fixIpcxClientChannelEstablisherOptionsMapProvider.setValue(
								newOptions.toOptions(),
								RpcOriginator2.newInstance(fixRequest.getRemoteAddress(), userKey));
						// Makes the end of the future signal the task, so runImpl runs again and
						// resumes this coroutine.
						intSetOptionsResult.addEndSignalable(isTask.asSignalable());
						isTrs.append(getClass(), "processImpl",
								"Setting ANMGR establishment options...");
					}
					
					if (!intSetOptionsResult.isEnd()) {
						// While waiting, a halt request turns into a halt exception instead of
						// another wait.
						if (extHalt) {
							setHaltException();
						}
						return;
					}
					try {
						// Rethrows the failure of the update, if any; the failure's message is
						// sent back to the client, and the save step is never reached.
						intSetOptionsResult.get();
					} catch (PbException e) {
						isTrs.appendExceptionNotable(getClass(), "processImpl",
								"Setting ANMGR establishment options failed", e);
						fixRequest.completeWithError(
								AnynodefeReasonRpcException.newInstance(
										e.getMessage()));
						setResult(PbVoid.getInstance());
						return;
					}
					isTrs.append(getClass(), "processImpl",
							"Setting ANMGR establishment options successful.");
					
					intSetOptionsDone = true;
				}
				// save configuration
				if (intSaveConfigResult == null) {
					// The save starts only after the options were set successfully, because
					// intSetOptionsDone gates reaching this point.
					intSaveConfigResult = MainStdStorageService.instance.get().saveConfig();
					intSaveConfigResult.addEndSignalable(isTask.asSignalable());
					isTrs.append(getClass(), "processImpl",
							"Saving configuration...");
				}
				
				if (!intSaveConfigResult.isEnd()) {
					if (extHalt) {
						setHaltException();
					}
					return;
				}
				try {
					intSaveConfigResult.get();
				} catch (PbException e) {
					isTrs.appendExceptionNotable(getClass(), "processImpl",
							"Saving configuration failed", e);
					fixRequest.completeWithError(
							AnynodefeReasonRpcException.newInstance(
									e.getMessage()));
					setResult(PbVoid.getInstance());
					return;
				}
				isTrs.append(getClass(), "processImpl",
						"Saving configuration successful.");
				
				// Completes the request without a payload only when both steps succeeded.
				fixRequest.complete();
				setResult(PbVoid.getInstance());
			}
			
			@Override
			protected boolean releaseImpl() {
				// Stops the finished or abandoned futures from signaling a task that no longer
				// tracks this coroutine.
				if (intSetOptionsResult != null) {
					intSetOptionsResult.removeEndSignalable(isTask.asSignalable());
				}
				if (intSaveConfigResult != null) {
					intSaveConfigResult.removeEndSignalable(isTask.asSignalable());
				}
				// A coroutine released before it answered the request, for example one stopped by
				// a halt while waiting, still replies with service unavailable, so the client
				// always gets a response.
				if (!fixRequest.isCompleted()) {
					fixRequest.completeWithServiceUnavailable();
				}
				References.cleanup(fixRequest);
				
				return true;
			}
		}
	}
}
