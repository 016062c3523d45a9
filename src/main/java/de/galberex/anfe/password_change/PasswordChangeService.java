/*
 * Answers one RPC function on a task that drains a request queue. The public wrapper owns a single
 * Imp and halts its task before releasing it. Imp registers the function with the registrar,
 * pointing it at its own queue, and retains the registrar and the user management. start then
 * attaches the task to the queue. Each run of the task holds isMonitor while it polls every
 * pending request. Change requests pass a permission check, refresh the session, restore the old
 * and new password from the payload and change the local password. A UserException is turned into
 * a reason text for the client.
 */
package de.galberex.anfe.password_change;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.NoLocalAccountException;
import de.galberex.anfe.user_management.ObsoletePasswordUsedException;
import de.galberex.anfe.user_management.PasswordPolicyVerificationException;
import de.galberex.anfe.user_management.PasswordUnchangeableByLoginPolicyException;
import de.galberex.anfe.user_management.PasswordVerificationException;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserDisabledOrBlockedException;
import de.galberex.anfe.user_management.UserException;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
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

/**
 * Serves the RPC function with which a logged-in user changes the password of the own local
 * account. The request payload holds {@link PasswordChangeOptions}: the old and the new password.
 */
public final class PasswordChangeService extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
		AnynodefeModule.INSTANCE,
		PasswordChangeService.class
	);

	/**
	 * The wrapper's only state. All locking and references of the function live in Imp.
	 */
	private final Imp imp;

	public static PasswordChangeService newInstance(
		RpcFunctionRegistrar rpcFunctionRegistrar,
		UserManagement userManagement
	) {
		// Without a factory the trace stream is not anchored until completeAnchor is called.
		return newInstance(rpcFunctionRegistrar, userManagement, PbOptional.empty());
	}

	public static PasswordChangeService newInstance(
		RpcFunctionRegistrar rpcFunctionRegistrar,
		UserManagement userManagement,
		TraceAnchorFactory anchorFactory
	) {
		return newInstance(rpcFunctionRegistrar, userManagement, PbOptional.of(anchorFactory));
	}

	public static PasswordChangeService newInstance(
		RpcFunctionRegistrar rpcFunctionRegistrar,
		UserManagement userManagement,
		PbOptional<TraceAnchorFactory> anchorFactory
	) {
		return new PasswordChangeService(rpcFunctionRegistrar, userManagement, anchorFactory);
	}

	private PasswordChangeService(
		RpcFunctionRegistrar rpcFunctionRegistrar,
		UserManagement userManagement,
		PbOptional<TraceAnchorFactory> anchorFactory
	) {
		super(SORT);

		// newInstance both builds and starts Imp, so the function is registered and the task
		// attached once this returns.
		imp = Imp.newInstance(rpcFunctionRegistrar, userManagement, anchorFactory);
	}

	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		synchronized (isMonitor) {
			checkReleased();

			imp.completeAnchor(anchorFactory);
		}
	}

	@Override
	protected void onRelease() {
		// The task is halted before the cleanup so that no request is processed while the
		// registrar, queue and user management are being released.
		imp.halt();

		// Runs after halt, so no later run of the task touches the references Imp releases.
		References.cleanup(imp);
	}


	/**
	 * Holds the registration, the request queue and the task.
	 */
	static final class Imp extends BaseReferenceCountedObject {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE,
			Imp.class
		);

		public static Imp newInstance(
			RpcFunctionRegistrar rpcFunctionRegistrar,
			UserManagement userManagement,
			PbOptional<TraceAnchorFactory> anchorFactory
		) {
			// The constructor already registered the function, so requests may be queued before
			// start attaches the task.
			final Imp instance = new Imp(rpcFunctionRegistrar, userManagement, anchorFactory);
			instance.start();

			return instance;
		}

		private static final RpcFunction CHANGE_PASSWORD_FUNCTION
			= RpcFunction.newInstance("ANYNODEFE_CHANGE_PASSWORD");

		/**
		 * Number of former passwords kept to reject their reuse; the same number the IPCX password
		 * change passes.
		 */
		private static final PbIntUnsigned MAX_OBSOLETE_PASSWORDS = PbIntUnsigned.valueOf(50);

		private final TraceStream isTrs = Trace.newStream(PasswordChangeService.class);
		private final Task isTask = Task.newInstance(new TaskFunc());

		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;

		/**
		 * The registrar puts requests for CHANGE_PASSWORD_FUNCTION here, and only TaskFunc.run
		 * polls them.
		 */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

		private Imp(
			RpcFunctionRegistrar rpcFunctionRegistrar,
			UserManagement userManagement,
			PbOptional<TraceAnchorFactory> anchorFactory
		) {
			super(SORT);

			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			// Anchored now if a factory was given; otherwise completeAnchor can do it later.
			if (anchorFactory.isPresent()) {
				anchorFactory.get().createAndComplete(isTrs);
			}

			// Retained before addFunction. onRelease removes the function and cleans up this
			// reference.
			this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			this.fixRpcFunctionRegistrar.addFunction(CHANGE_PASSWORD_FUNCTION, intRequestQueue);

			this.fixUserManagement = References.retain(userManagement);
		}

		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			synchronized (isMonitor) {
				checkReleased();

				anchorFactory.createAndComplete(isTrs);
			}
		}

		public void halt() {
			synchronized (isMonitor) {
				checkReleased();

				isTask.halt();
				isTrs.append(getClass(), "halt", "Task halt.");
			}
		}

		@Override
		protected void onRelease() {
			synchronized (isMonitor) {
				isTrs.append(getClass(), "onRelease", "Release");

				// The function is removed before the queue is cleaned up so that the registrar no
				// longer hands requests to a released queue.
				fixRpcFunctionRegistrar.removeFunction(CHANGE_PASSWORD_FUNCTION);

				// Detached so the queue no longer alerts a task that is being released.
				intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

				References.cleanup(fixRpcFunctionRegistrar);
				References.cleanup(fixUserManagement);
				References.cleanup(intRequestQueue);

				// Cleaned up last so that the release message above is written first.
				References.cleanup(isTrs);
			}
		}

		private void start() {
			isTask.setClosure(this);

			// Lets the queue alert the task when a request can be polled, which starts a run.
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
		}


		private final class TaskFunc implements Task.TaskFunction {
			@Override
			public void run(Task task) {
				// The whole drain holds isMonitor, so it cannot overlap halt, completeAnchor or
				// onRelease of Imp.
				synchronized (isMonitor) {
					checkReleased();

					while (true) {
						// Polls until the queue is empty. With three queued requests, three are
						// handled in order and the fourth poll is empty and breaks the loop.
						final PbOptional<RpcRequest> request = intRequestQueue.poll();

						try {
							if (!request.isPresent()) {
								break;
							}

							request.get().completeAnchor(isTrs.childAnchorFactory());

							// Any other function is traced as notable and answered with an
							// internal server error.
							if (request.get().getFunction().equals(CHANGE_PASSWORD_FUNCTION)) {
								processChangePassword(request.get());
							} else {
								isTrs.setNotable();
								isTrs.appendFmt(
									getClass(),
									"run",
									"Unexpected request: %s",
									request.get().getFunction()
								);

								request.get().completeWithInternalServerError();
							}
						} finally {
							// The finally also runs for the empty optional on the break path and
							// when processing throws.
							References.cleanup(request);
						}
					}

					// The alertable is added again only after the queue is drained, as in start,
					// so the next request can start another run.
					intRequestQueue.addCanPollAlertable(isTask.asAlertable());
				}
			}

			private void processChangePassword(RpcRequest request) {
				PbArguments.checkNotNull(request, "request");

				// The optional from lookup is cleaned up in the outer finally on every return
				// path.
				final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					// --- check permission ---

					// Only a known user with user interface access may change the own password.
					if (!user.isPresent() || User.getPermissions(user).getUserInterface() != AccessPrivilege.ACCESS) {
						isTrs.setNotable();
						isTrs.appendFmt(
							getClass(),
							"processChangePassword",
							"User has no permission to change the password. User: %s",
							User.getDisplayNameTrs(user)
						);

						// Each path completes the request once: no permission, failed change, or
						// success.
						request.completeWithError(
							AnynodefeNoPermissionRpcException.newInstance("No permission to change the password.")
						);

						return;
					}

					// The session is refreshed after the permission check and before the payload
					// is read.
					request.sessionOrCreateSession().refresh();

					// --- get parameters ---

					final PasswordChangeOptions options = PasswordChangeOptions.restore(request.getPayload());

					// --- change password ---

					try {
						// The pending password change of the user is passed as the expected one,
						// so a change that has just been demanded is fulfilled by this one.
						user.get().changeLocalPassword(
							options.getOldPassword(),
							options.getNewPassword(),
							user.get().getPasswordChange(),
							MAX_OBSOLETE_PASSWORDS
						);
					} catch (UserException e) {
						isTrs.appendExceptionNotable(getClass(), "processChangePassword", e);

						// This is the reason for any other UserException. The subclass checks run
						// in order and the first match wins; for example,
						// ObsoletePasswordUsedException yields the text about a password already
						// used.
						String reason = "Password could not be changed.";
						if (e instanceof NoLocalAccountException) {
							reason = "Password could not be changed. No local account data found.";
						} else if (e instanceof PasswordVerificationException) {
							reason = "Password could not be changed. Old password was wrong.";
						} else if (e instanceof PasswordPolicyVerificationException) {
							reason = "Password could not be changed. Password policy verification failed.";
						} else if (e instanceof UserDisabledOrBlockedException) {
							reason = "Password could not be changed. User is disabled or blocked.";
						} else if (e instanceof PasswordUnchangeableByLoginPolicyException) {
							reason = "Password could not be changed. Last password change is not long enough ago.";
						} else if (e instanceof ObsoletePasswordUsedException) {
							reason = "Password could not be changed. The password was already used.";
						}

						// Only the reason text goes to the client; the exception itself was traced
						// as notable above.
						request.completeWithError(AnynodefeReasonRpcException.newInstance(reason));

						return;
					}

					// Success is traced without setting the stream notable.
					isTrs.appendFmt(getClass(), "processChangePassword", "Password changed. User: %s", User.getDisplayNameTrs(user));
					request.complete();
				} finally {
					References.cleanup(user);
				}
			}
		}
	}
}
