/*
 * Serves password policy operations over RPC. The constructor registers three functions (verify,
 * get and set) that all feed one request queue. When the queue can be polled, a task drains it
 * under the monitor and dispatches each request by function. Each handler checks the initiating
 * user's permissions and then calls the wrapped PasswordPoliciesService. The outer class is a
 * reference-counted handle whose release halts the task before dropping the inner Imp. Imp retains
 * its dependencies, unregisters the functions and releases everything in its own onRelease.
 */
package de.galberex.anfe.password_policy;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.UnimplementedEnumError;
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

public final class PasswordPoliciesRpcService extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
		AnynodefeModule.INSTANCE,
		PasswordPoliciesRpcService.class
	);

	/**
	 * Holds the worker that owns the task, the queue and the retained dependencies; the handle
	 * only forwards anchoring and drives shutdown.
	 */
	private final Imp imp;

	public static PasswordPoliciesRpcService newInstance(
		PasswordPoliciesService passwordPolicies,
		RpcFunctionRegistrar rpcFunctionRegistrar,
		UserManagement userManagement
	) {
		// With an empty anchor factory the trace stream stays unanchored until completeAnchor is
		// called later.
		return newInstance(passwordPolicies, rpcFunctionRegistrar, userManagement, PbOptional.empty());
	}

	public static PasswordPoliciesRpcService newInstance(
		PasswordPoliciesService passwordPolicies,
		RpcFunctionRegistrar rpcFunctionRegistrar,
		UserManagement userManagement,
		TraceAnchorFactory anchorFactory
	) {
		return newInstance(passwordPolicies, rpcFunctionRegistrar, userManagement, PbOptional.of(anchorFactory));
	}

	public static PasswordPoliciesRpcService newInstance(
		PasswordPoliciesService passwordPolicies,
		RpcFunctionRegistrar rpcFunctionRegistrar,
		UserManagement userManagement,
		PbOptional<TraceAnchorFactory> anchorFactory
	) {
		return new PasswordPoliciesRpcService(passwordPolicies, rpcFunctionRegistrar, userManagement, anchorFactory);
	}

	private PasswordPoliciesRpcService(
		PasswordPoliciesService passwordPolicies,
		RpcFunctionRegistrar rpcFunctionRegistrar,
		UserManagement userManagement,
		PbOptional<TraceAnchorFactory> anchorFactory
	) {
		super(SORT);

		imp = Imp.newInstance(passwordPolicies, rpcFunctionRegistrar, userManagement, anchorFactory);
	}

	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		// Takes the handle's monitor and checks release first, so anchoring a released handle is
		// rejected by checkReleased instead of reaching Imp.
		synchronized (isMonitor) {
			checkReleased();

			imp.completeAnchor(anchorFactory);
		}
	}

	@Override
	protected void onRelease() {
		// Halting first stops the task from running again before this handle drops its Imp
		// reference through cleanup.
		imp.halt();

		References.cleanup(imp);
	}


	static final class Imp extends BaseReferenceCountedObject {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE,
			Imp.class
		);

		public static Imp newInstance(
			PasswordPoliciesService passwordPolicies,
			RpcFunctionRegistrar rpcFunctionRegistrar,
			UserManagement userManagement,
			PbOptional<TraceAnchorFactory> anchorFactory
		) {
			// start runs only after the constructor returns, so the task is given a fully built
			// Imp as closure and alert source.
			final Imp instance = new Imp(passwordPolicies, rpcFunctionRegistrar, userManagement, anchorFactory);
			instance.start();

			return instance;
		}

		/**
		 * Each of these three functions is registered in the constructor and removed in onRelease;
		 * the run loop dispatches by equality against them.
		 */
		private static final RpcFunction VERIFY_PASSWORD_POLICY_FUNCTION
			= RpcFunction.newInstance("ANYNODEFE_VERIFY_PASSWORD_POLICY");
		private static final RpcFunction GET_PASSWORD_POLICY_FUNCTION
			= RpcFunction.newInstance("ANYNODEFE_GET_PASSWORD_POLICY");
		private static final RpcFunction SET_PASSWORD_POLICY_FUNCTION
			= RpcFunction.newInstance("ANYNODEFE_SET_PASSWORD_POLICY");

		private final TraceStream isTrs = Trace.newStream(PasswordPoliciesRpcService.class);
		/**
		 * The task calls TaskFunc.run whenever it is alerted; its closure and alert subscription
		 * are set up in start.
		 */
		private final Task isTask = Task.newInstance(new TaskFunc());

		private final PasswordPoliciesService fixPasswordPolicies;
		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;

		/**
		 * One queue is shared by all three functions, so a single drain loop serves every kind of
		 * request.
		 */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

		private Imp(
			PasswordPoliciesService passwordPolicies,
			RpcFunctionRegistrar rpcFunctionRegistrar,
			UserManagement userManagement,
			PbOptional<TraceAnchorFactory> anchorFactory
		) {
			super(SORT);

			PbArguments.checkNotNull(passwordPolicies, "passwordPolicies");
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			// If a factory was supplied, the stream is anchored now; otherwise a later
			// completeAnchor call does it.
			if (anchorFactory.isPresent()) {
				anchorFactory.get().createAndComplete(isTrs);
			}

			// Each dependency is retained here and released in onRelease. The policy service is
			// anchored under this stream's parent anchor factory.
			this.fixPasswordPolicies = References.retain(passwordPolicies);
			this.fixPasswordPolicies.completeAnchor(isTrs.parentAnchorFactory());

			this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			this.fixRpcFunctionRegistrar.addFunction(VERIFY_PASSWORD_POLICY_FUNCTION, intRequestQueue);
			this.fixRpcFunctionRegistrar.addFunction(GET_PASSWORD_POLICY_FUNCTION, intRequestQueue);
			this.fixRpcFunctionRegistrar.addFunction(SET_PASSWORD_POLICY_FUNCTION, intRequestQueue);

			this.fixUserManagement = References.retain(userManagement);
		}

		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			// The null check runs before taking the lock, so a bad argument fails without
			// contending for the monitor.
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			synchronized (isMonitor) {
				checkReleased();

				anchorFactory.createAndComplete(isTrs);
			}
		}

		public void halt() {
			synchronized (isMonitor) {
				checkReleased();

				// Called by the handle's onRelease; checkReleased makes a second halt after
				// release fail.
				isTask.halt();
				isTrs.append(getClass(), "halt", "Task halt.");
			}
		}

		@Override
		protected void onRelease() {
			synchronized (isMonitor) {
				isTrs.append(getClass(), "onRelease", "Release");

				// Functions are unregistered first so that no new requests reach the queue while
				// teardown proceeds.
				fixRpcFunctionRegistrar.removeFunction(VERIFY_PASSWORD_POLICY_FUNCTION);
				fixRpcFunctionRegistrar.removeFunction(GET_PASSWORD_POLICY_FUNCTION);
				fixRpcFunctionRegistrar.removeFunction(SET_PASSWORD_POLICY_FUNCTION);

				intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

				References.cleanup(fixPasswordPolicies);
				References.cleanup(fixRpcFunctionRegistrar);
				References.cleanup(fixUserManagement);
				References.cleanup(intRequestQueue);

				// The trace stream is released last so that it stays usable for every step above.
				References.cleanup(isTrs);
			}
		}

		private void start() {
			// The closure is set before the alertable is added, so the task has its closure by the
			// time it can first be alerted.
			isTask.setClosure(this);

			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
		}


		private final class TaskFunc implements Task.TaskFunction {
			@Override
			public void run(Task task) {
				// Runs under the same monitor as halt, completeAnchor and onRelease, so release
				// cannot interleave with request handling.
				synchronized (isMonitor) {
					checkReleased();

					// Drains the queue until poll returns empty. The finally block cleans up every
					// polled optional, including on break and when a handler throws.
					while (true) {
						final PbOptional<RpcRequest> request = intRequestQueue.poll();

						try {
							if (!request.isPresent()) {
								break;
							}

							// Gives each request a trace anchor that is a child of this service's
							// stream.
							request.get().completeAnchor(isTrs.childAnchorFactory());

							if (request.get().getFunction().equals(VERIFY_PASSWORD_POLICY_FUNCTION)) {
								processVerifyPasswordPolicy(request.get());
							} else if (request.get().getFunction().equals(GET_PASSWORD_POLICY_FUNCTION)) {
								processGetPasswordPolicy(request.get());
							} else if (request.get().getFunction().equals(SET_PASSWORD_POLICY_FUNCTION)) {
								processSetPasswordPolicy(request.get());
							} else {
								isTrs.setNotable();
								isTrs.appendFmt(
									getClass(),
									"run",
									"Unexpected request: %s",
									request.get().getFunction()
								);

								// Any function other than the three known ones gets an internal
								// server error.
								request.get().completeWithInternalServerError();
							}
						} finally {
							References.cleanup(request);
						}
					}

					// Re-adds the task's alertable once the queue is empty, matching the
					// registration in start, so later requests can wake the task again.
					intRequestQueue.addCanPollAlertable(isTask.asAlertable());
				}
			}

			/**
			 * Needs only user-interface access. It checks against an explicit "policy" store if
			 * given, otherwise against the "domain" policy. It answers with the "flags" value from
			 * verify.
			 */
			private void processVerifyPasswordPolicy(RpcRequest request) {
				PbArguments.checkNotNull(request, "request");

				// --- check permission ---

				PbOptional<String> localUserName = PbOptional.empty();

				// The lookup result may be empty; it is passed as is to getPermissions and
				// getDisplayNameTrs, and it is released in finally on both the denial and the
				// success path.
				final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					final Permissions permissions = User.getPermissions(user);

					if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
						isTrs.setNotable();
						isTrs.appendFmt(
							getClass(),
							"processVerifyPasswordPolicy",
							"User has no permission to verify a password. User: %s",
							User.getDisplayNameTrs(user)
						);

						request.completeWithError(
							AnynodefeNoPermissionRpcException.newInstance("No permission to verify a password.")
						);

						return;
					}

					if (user.isPresent()) {
						// The local name is copied out before the user reference is released, for
						// use as the default username below.
						localUserName = user.get().getLocalUserName();
					}
				} finally {
					References.cleanup(user);
				}

				// The session is refreshed only after the permission check passes.
				request.sessionOrCreateSession().refresh();

				// --- get parameters ---

				boolean usePolicy = true;

				PbOptional<PasswordPolicyDomain> domain = PbOptional.empty();
				final PbOptional<PbStore> policyStore = request.getPayload().getStore("policy");
				PasswordPolicy policy = null;

				// An explicit policy takes precedence. If the payload holds both "policy" and
				// "domain", the domain is never read; with neither, the reply is a bad request.
				if (policyStore.isPresent()) {
					policy = PasswordPolicy.restore(policyStore.get());
				} else {
					usePolicy = false;

					domain = PasswordPolicyDomain.fromString(request.getPayload().getValue("domain"));

					if (!domain.isPresent()) {
						isTrs.setNotable();
						isTrs.append(getClass(), "processVerifyPasswordPolicy", "Domain and policy parameter were not found.");

						request.completeWithBadRequest();

						return;
					}
				}

				// If "username" is absent, the local user name is used instead; that can also be
				// empty, and verify receives the optional either way.
				PbOptional<String> username = request.getPayload().getValue("username");
				if (!username.isPresent()) {
					isTrs.appendFmt(
						getClass(),
						"processVerifyPasswordPolicy",
						"Username parameter was not found. The name of the locally authenticated user is used. Name: %s",
						localUserName.toString("-")
					);

					username = localUserName;
				}

				final PbOptional<String> password = request.getPayload().getValue("password");
				if (!password.isPresent()) {
					isTrs.setNotable();
					isTrs.append(getClass(), "processVerifyPasswordPolicy", "Password parameter was not found.");

					request.completeWithBadRequest();

					return;
				}

				final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();

				// usePolicy guarantees that exactly one of policy or domain was set above; the
				// asserts restate that invariant.
				if (usePolicy) {
					PbAsserts.assertNotNull(policy, "policy");

					payloadBuilder.setValue("flags",
						fixPasswordPolicies.verify(
							policy,
							username,
							password.get()
						)
					);
				} else {
					PbAsserts.assertPresent(domain, "domain");

					payloadBuilder.setValue("flags",
						fixPasswordPolicies.verify(
							domain.get(),
							username,
							password.get()
						)
					);
				}

				// --- respond to request ---

				request.complete(payloadBuilder.build());
			}

			/**
			 * The domain is parsed before permissions are checked, so a missing or unknown domain
			 * gets a bad request without any user lookup.
			 */
			private void processGetPasswordPolicy(RpcRequest request) {
				PbArguments.checkNotNull(request, "request");

				// --- get parameters ---

				PbOptional<PasswordPolicyDomain> domain = PasswordPolicyDomain.fromString(request.getPayload().getValue("domain"));

				if (!domain.isPresent()) {
					isTrs.setNotable();
					isTrs.append(getClass(), "processGetPasswordPolicy", "Domain parameter not found.");

					request.completeWithBadRequest();

					return;
				}

				// --- check permission ---

				final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					final Permissions permissions = User.getPermissions(user);

					final boolean p;
					// Reading needs user-interface access plus read or read-write on the area
					// matching the domain. For example, USER_MANAGEMENT with READ_ACCESS and
					// ACCESS passes, while READ_WRITE_ACCESS without ACCESS is denied.
					switch (domain.get()) {
					case USER_MANAGEMENT:
						p = (permissions.getUserManagement() == ReadWriteAccessPrivilege.READ_ACCESS
								|| permissions.getUserManagement() == ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
							&& (permissions.getUserInterface() == AccessPrivilege.ACCESS);
						break;
					case CONFIG_USER_DIRECTORY:
						p = (permissions.getConfigurationMode() == ReadWriteAccessPrivilege.READ_ACCESS
								|| permissions.getConfigurationMode() == ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
							&& (permissions.getUserInterface() == AccessPrivilege.ACCESS);
						break;
					default:
						// Any domain value without a case throws; the finally block still releases
						// the user reference.
						throw new UnimplementedEnumError(domain.get());
					}

					if (!p) {
						isTrs.setNotable();
						isTrs.appendFmt(
							getClass(),
							"processGetPasswordPolicy",
							"User has no permission to get the password policy. User: %s",
							User.getDisplayNameTrs(user)
						);

						request.completeWithError(
							AnynodefeNoPermissionRpcException.newInstance("No permission to get the password policy.")
						);

						return;
					}
				} finally {
					References.cleanup(user);
				}

				request.sessionOrCreateSession().refresh();

				// --- get password policy ---

				final PasswordPolicy policy = fixPasswordPolicies.getPolicy(domain.get());

				request.complete(policy.store(false));
			}

			/**
			 * Writing needs read-write access, not just read. The "policy" store is checked only
			 * after the permission check and session refresh.
			 */
			private void processSetPasswordPolicy(RpcRequest request) {
				PbArguments.checkNotNull(request, "request");

				// --- get parameters ---

				PbOptional<PasswordPolicyDomain> domain = PasswordPolicyDomain.fromString(request.getPayload().getValue("domain"));

				if (!domain.isPresent()) {
					isTrs.setNotable();
					isTrs.append(getClass(), "processSetPasswordPolicy", "Domain parameter not found.");

					request.completeWithBadRequest();

					return;
				}

				// --- check permission ---

				final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					final Permissions permissions = User.getPermissions(user);

					final boolean p;
					switch (domain.get()) {
					// For example, USER_MANAGEMENT with ACCESS but only READ_ACCESS on user
					// management is denied here, although that user could get the policy.
					case USER_MANAGEMENT:
						p = (permissions.getUserInterface() == AccessPrivilege.ACCESS)
							&& (permissions.getUserManagement() == ReadWriteAccessPrivilege.READ_WRITE_ACCESS);
						break;
					case CONFIG_USER_DIRECTORY:
						p = (permissions.getUserInterface() == AccessPrivilege.ACCESS)
							&& (permissions.getConfigurationMode() == ReadWriteAccessPrivilege.READ_WRITE_ACCESS);
						break;
					default:
						throw new UnimplementedEnumError(domain.get());
					}

					if (!p) {
						isTrs.setNotable();
						isTrs.appendFmt(
							getClass(),
							"processSetPasswordPolicy",
							"User has no permission to set the password policy. User: %s, Domain: %s",
							User.getDisplayNameTrs(user),
							domain.get()
						);

						request.completeWithError(
							AnynodefeNoPermissionRpcException.newInstance("No permission to set the password policy.")
						);

						return;
					}
				} finally {
					References.cleanup(user);
				}

				request.sessionOrCreateSession().refresh();

				// --- set password policy ---

				PbOptional<PbStore> policyStore = request.getPayload().getStore("policy");
				if (!policyStore.isPresent()) {
					isTrs.setNotable();
					isTrs.append(getClass(), "processSetPasswordPolicy", "Policy parameter not found.");

					request.completeWithBadRequest();

					return;
				}

				// The store is restored into a policy and passed to setPolicy; on success the
				// request completes with no payload.
				final PasswordPolicy policy = PasswordPolicy.restore(policyStore.get());

				fixPasswordPolicies.setPolicy(domain.get(), policy);

				isTrs.appendFmt(getClass(), "processSetPasswordPolicy", "Policy set. Domain: %s", domain.get());
				request.complete();
			}
		}
	}
}
