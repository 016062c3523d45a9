/*
 * Exposes reading and writing of the web server session policy as two RPC functions, each gated by
 * the requesting user's permissions. The public class is a reference-counted wrapper whose release
 * halts and then cleans up an inner Imp. Imp registers both functions against a single request
 * queue and wires a task to that queue's alertable. Each task run drains the queue under Imp's
 * monitor, dispatches every request by its function, then re-adds the alertable. Reads and writes
 * go through the WebServerSessionPolicyService that Imp retains until its own release.
 */
package de.galberex.anfe.web_server_session_policy;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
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

public final class WebServerSessionPolicyRpcService extends BaseReferenceCountedObject {
	private final Imp imp;
	
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, WebServerSessionPolicyRpcService.class); 
	
	public static WebServerSessionPolicyRpcService newInstance(WebServerSessionPolicyService service, RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement) {
		return newInstance(service, rpcFunctionRegistrar, userManagement, PbOptional.<TraceAnchorFactory>empty());
	}
	
	public static WebServerSessionPolicyRpcService newInstance(WebServerSessionPolicyService service, RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, TraceAnchorFactory anchorFactory) {
		return newInstance(service, rpcFunctionRegistrar, userManagement, PbOptional.of(anchorFactory));
	}
	
	/**
	 * All overloads end here; the trace anchor factory is optional and can be supplied later
	 * through completeAnchor.
	 */
	public static WebServerSessionPolicyRpcService newInstance(WebServerSessionPolicyService service, RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, PbOptional<TraceAnchorFactory> anchorFactory) {
		return new WebServerSessionPolicyRpcService(service, rpcFunctionRegistrar, userManagement, anchorFactory);
	}

	private WebServerSessionPolicyRpcService(WebServerSessionPolicyService service, RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		this.imp = Imp.newInstance(service, rpcFunctionRegistrar, userManagement, anchorFactory);
	}
	
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		synchronized (isMonitor) {
			checkReleased();
			imp.completeAnchor(anchorFactory);
		}
	}
	
	@Override
	protected void onRelease() {
		imp.halt();
		References.cleanup(imp);
	}
	
	//----
	// Imp class
	//----
	
	static final class Imp extends BaseReferenceCountedObject {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
		
		/**
		 * start() runs only after the constructor has returned, so the task closure and queue
		 * alertable are wired to a fully built object.
		 */
		public static Imp newInstance(WebServerSessionPolicyService service, RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, PbOptional<TraceAnchorFactory> anchorFactory) {
			Imp instance = new Imp(service, rpcFunctionRegistrar, userManagement, anchorFactory);
			instance.start();
			return instance;
		}
		
		private static final RpcFunction GET_WEB_SERVER_SESSION_POLICY_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_WEB_SERVER_SESSION_POLICY");
		private static final RpcFunction SET_WEB_SERVER_SESSION_POLICY_FUNCTION = RpcFunction.newInstance("ANYNODEFE_SET_WEB_SERVER_SESSION_POLICY");
		
		private final TraceStream isTrs = Trace.newStream(WebServerSessionPolicyRpcService.class);
		private final Task isTask = Task.newInstance(new TaskFunc());
		private final WebServerSessionPolicyService fixWebServerSessionPolicy;
		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;
		/**
		 * A single queue receives both registered functions; the task function tells them apart by
		 * comparing each request's function.
		 */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		
		private Imp(WebServerSessionPolicyService service, RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);
			PbArguments.checkNotNull(service, "WebServerSessionPolicyService");
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			// With a factory present, the stream is anchored at once; otherwise it can be anchored
			// later through completeAnchor.
			if (anchorFactory.isPresent()) anchorFactory.get().createAndComplete(isTrs);
			this.fixWebServerSessionPolicy = References.retain(service);
			// Anchors the policy service's trace stream with this stream's parent anchor factory.
			this.fixWebServerSessionPolicy.completeAnchor(isTrs.parentAnchorFactory());
			this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			this.fixRpcFunctionRegistrar.addFunction(GET_WEB_SERVER_SESSION_POLICY_FUNCTION, this.intRequestQueue);
			this.fixRpcFunctionRegistrar.addFunction(SET_WEB_SERVER_SESSION_POLICY_FUNCTION, this.intRequestQueue);
			this.fixUserManagement = References.retain(userManagement);
		}
		
		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			synchronized (isMonitor) {
				checkReleased();
				anchorFactory.createAndComplete(isTrs);
			}
		}
		
		/**
		 * Called from the wrapper's onRelease; checkReleased makes a call after release fail
		 * instead of halting twice.
		 */
		public void halt() {
			synchronized (isMonitor) {
				checkReleased();
				isTask.halt();
				this.isTrs.append(this.getClass(), "halt", "Task halt.");
			}
		}
		
		@Override
		protected void onRelease() {
			synchronized (isMonitor) {
				this.isTrs.append(this.getClass(), "onRelease", "Release");
				this.fixRpcFunctionRegistrar.removeFunction(GET_WEB_SERVER_SESSION_POLICY_FUNCTION);
				this.fixRpcFunctionRegistrar.removeFunction(SET_WEB_SERVER_SESSION_POLICY_FUNCTION);
				this.intRequestQueue.removeCanPollAlertable(this.isTask.asAlertable());
				References.cleanup(this.fixWebServerSessionPolicy);
				References.cleanup(this.fixRpcFunctionRegistrar);
				References.cleanup(this.fixUserManagement);
				References.cleanup(this.intRequestQueue);
				References.cleanup(this.isTrs);
			}
		}
		
		private void start() {
			// Sets Imp as the task's closure and adds the task's alertable to the queue, so the
			// task is alerted when a request can be polled.
			this.isTask.setClosure(this);
			this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
		}
		
		//----
		// Task function
		//----
		
		private final class TaskFunc implements Task.TaskFunction {
			@Override
			public void run(Task task) {
				// The whole drain runs under Imp's monitor, so requests are handled one at a time,
				// and checkReleased rejects a run after release.
				synchronized (isMonitor) {
					checkReleased();
					while(true) {
						// poll returns an empty optional once the queue is drained, which ends the
						// loop; the finally block still cleans up the request optional on every
						// pass, including the empty one.
						PbOptional<RpcRequest> request = intRequestQueue.poll();
						try {
							if(!request.isPresent()) break;
							// Each request's trace is anchored as a child of this stream before
							// dispatch.
							request.get().completeAnchor(isTrs.childAnchorFactory());
							if (request.get().getFunction().equals(GET_WEB_SERVER_SESSION_POLICY_FUNCTION)) {
								processGetWebServerSessionPolicy(request.get());
							} else if (request.get().getFunction().equals(SET_WEB_SERVER_SESSION_POLICY_FUNCTION)) {
								processSetWebServerSessionPolicy(request.get()); 
							} else {
								// Any function other than the two registered ones is traced as
								// notable and answered with an internal server error.
								isTrs.setNotable();
								isTrs.appendFmt(this.getClass(), "run", "Unexpected request: %s", request.get().getFunction());
								request.get().completeWithInternalServerError();
							}
						} finally {
							References.cleanup(request);
						}
					}
					// Re-adds the task's alertable once the queue is empty, so the next request
					// alerts the task again.
					intRequestQueue.addCanPollAlertable(isTask.asAlertable());
				}
			}
			
			/**
			 * Requires user-interface ACCESS plus READ_ACCESS or READ_WRITE_ACCESS on user
			 * management. For example, ACCESS with READ_ACCESS passes, while ACCESS with no
			 * user-management privilege gets a no-permission error.
			 */
			private void processGetWebServerSessionPolicy(RpcRequest request) {
				PbArguments.checkNotNull(request, "request");
				// The looked-up user is optional and is cleaned up in the finally block whether or
				// not the check passes. User.getPermissions takes the optional itself.
				PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					final Permissions permissions = User.getPermissions(user);
					if(permissions.getUserInterface() != AccessPrivilege.ACCESS || (permissions.getUserManagement() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getUserManagement() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {
						isTrs.setNotable();
						isTrs.appendFmt(this.getClass(), "processGetWebServerSessionPolicy", "User has no permission to get the web server session policy. User: %s", User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the web server session policy."));
						return;
					}
				} finally {
					References.cleanup(user);
				}
				// The session is refreshed, or created if absent, only after the permission check
				// passes. The current policy is then returned in its store(false) form.
				request.sessionOrCreateSession().refresh();
				final WebServerSessionPolicy policy = fixWebServerSessionPolicy.getOptions();
				request.complete(policy.store(false));
			}
			
			/**
			 * Stricter than get: user management must be READ_WRITE_ACCESS, so READ_ACCESS alone
			 * is refused.
			 */
			private void processSetWebServerSessionPolicy(RpcRequest request) {
				PbArguments.checkNotNull(request, "request");
				PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					final Permissions permissions = User.getPermissions(user);
					if(permissions.getUserInterface() != AccessPrivilege.ACCESS || permissions.getUserManagement() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS) {
						isTrs.setNotable();
						isTrs.appendFmt(this.getClass(), "processSetWebServerSessionPolicy", "User has no permission to set the login policy. User: %s", User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to set the login policy."));
						return;
					}
				} finally {
					References.cleanup(user);
				}
				request.sessionOrCreateSession().refresh();
				// The new policy comes from the payload's "policy" store; if that store is
				// missing, the request gets a bad-request response.
				final PbOptional<PbStore> policyStore = request.getPayload().getStore("policy");
				if(!policyStore.isPresent()) {
					isTrs.setNotable();
					isTrs.append(this.getClass(), "processSetWebServerSessionPolicy", "Policy parameter not found.");
					request.completeWithBadRequest();
					return;
				}
				final WebServerSessionPolicy policy = WebServerSessionPolicy.restore(policyStore.get());
				// setOptions returns without change when the policy equals the current one or its
				// maximum timeout is below its minimum, and the request is completed either way.
				fixWebServerSessionPolicy.setOptions(policy);
				isTrs.append(this.getClass(), "processSetWebServerSessionPolicy", "Policy set.");
				request.complete();
			}
		}
	}
}
