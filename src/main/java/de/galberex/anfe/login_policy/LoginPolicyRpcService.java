/*
 * Serves two RPC functions, one that returns the login policy and one that replaces it, through an
 * inner reference-counted Imp that owns a request queue and a task. Building Imp registers both
 * functions with the registrar against that single queue, then start gives the task its closure
 * and subscribes it to the queue's can-poll alert. When alerted, the task drains the queue under
 * the monitor, checks the initiating user's permissions, and reads or writes the policy on the
 * shared LoginPolicyService. Releasing the outer object halts the task and cleans up Imp, whose
 * own release unregisters the functions and drops every retained reference.
 */
package de.galberex.anfe.login_policy;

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

/**
 * An RPC service interface for the login policy.
 * <P>
 * <A name="f_anynodefe_get_login_policy"/> <TABLE class="identifier-tbl">
 * <TR>
 * <TH>Canonical identifier</TH>
 * <TD>ANYNODEFE_GET_LOGIN_POLICY</TD>
 * </TR>
 * <TR>
 * <TH>Purpose</TH>
 * <TD>Get the login policy.</TD>
 * </TR>
 * <TR>
 * <TH>Request parameters</TH>
 * <TD>(none)</TD>
 * </TR>
 * <TR>
 * <TH>Response payload</TH>
 * <TD>The store of the current login policy.</TD>
 * </TR>
 * </TABLE>
 * <P>
 * <A name="f_anynodefe_set_login_policy"/> <TABLE class="identifier-tbl">
 * <TR>
 * <TH>Canonical identifier</TH>
 * <TD>ANYNODEFE_SET_LOGIN_POLICY</TD>
 * </TR>
 * <TR>
 * <TH>Purpose</TH>
 * <TD>Set the login policy.</TD>
 * </TR>
 * <TR>
 * <TH>Request parameters</TH>
 * <TD>A store with the <TABLE class="member-tbl">
 * <TR>
 * <TH>Label</TH>
 * <TH>Type</TH>
 * <TH>Required</TH>
 * <TH>Description</TH>
 * </TR>
 * <TR>
 * <TD>policy</TD>
 * <TD>Store</TD>
 * <TD>Yes</TD>
 * <TD>The login policy store as returned by the function
 * {@link LoginPolicyRpcService.Imp#GET_LOGIN_POLICY_FUNCTION}.</TD>
 * </TR>
 * </TABLE>
 * </TD>
 * </TR>
 * <TR>
 * <TH>Response payload</TH>
 * <TD>(none)</TD>
 * </TR>
 * </TABLE>
 *
 */
public final class LoginPolicyRpcService extends BaseReferenceCountedObject
{


    /**
     * Sort that identifies this class to the reference-counting base; the constructor passes it to
     * super.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LoginPolicyRpcService.class);

    
    //////////
    // Static Internals
    //////////
    public static LoginPolicyRpcService newInstance(LoginPolicyService loginPolicyService,
                                                    RpcFunctionRegistrar rpcFunctionRegistrar,
                                                    UserManagement userManagement)
    {
        
        // Without an anchor factory, an empty optional is passed on, so Imp's constructor skips
        // anchoring its trace stream.
        return LoginPolicyRpcService.newInstance(loginPolicyService, rpcFunctionRegistrar, userManagement,
                PbOptional.empty());
    }
    
    public static LoginPolicyRpcService newInstance(LoginPolicyService loginPolicyService,
                                                    RpcFunctionRegistrar rpcFunctionRegistrar,
                                                    UserManagement userManagement,
                                                    TraceAnchorFactory anchorFactory)
    {
        
        // The factory is wrapped so that Imp's constructor completes an anchor for its trace
        // stream with it.
        return LoginPolicyRpcService.newInstance(loginPolicyService, rpcFunctionRegistrar, userManagement,
                PbOptional.of(anchorFactory));
    }
    
    public static LoginPolicyRpcService newInstance(LoginPolicyService loginPolicyService,
                                                    RpcFunctionRegistrar rpcFunctionRegistrar,
                                                    UserManagement userManagement,
                                                    PbOptional<TraceAnchorFactory> anchorFactory)
    {
        
        // All overloads end here; the constructor builds and starts Imp, so the functions are
        // registered before this returns.
        return new LoginPolicyRpcService(loginPolicyService, rpcFunctionRegistrar, userManagement, anchorFactory);
    }
    
    
    //////////
    // Interface
    //////////
    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
        
        // The outer released check runs before forwarding, and Imp then runs its own check under
        // its own monitor.
        synchronized (isMonitor)
        {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }
    
    
    //////////
    // ReferenceCountedObject Interface
    //////////
    @Override
    protected void onRelease()
    {
        
        // Halt runs while this object still holds its reference to imp, because halt calls
        // checkReleased on Imp; the cleanup that follows drops that reference, which can lead to
        // Imp.onRelease unregistering the functions.
        imp.halt();
        References.cleanup(imp);
    }
    
    
    //////////
    // Instance Internals
    //////////
    private final Imp imp;
    
    private LoginPolicyRpcService(LoginPolicyService loginPolicyService,
                                  RpcFunctionRegistrar rpcFunctionRegistrar,
                                  UserManagement userManagement,
                                  PbOptional<TraceAnchorFactory> anchorFactory)
    {
        
        super(SORT);
        
        // Imp does all the work; the outer object only keeps this reference and forwards calls to
        // it.
        this.imp = Imp.newInstance(loginPolicyService, rpcFunctionRegistrar, userManagement, anchorFactory);
    }
    
    
    //////////
    // Inner Classes
    //////////
    static final class Imp extends BaseReferenceCountedObject
    {
        

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
        

        //////////
        // Static Internals
        //////////
        public static Imp newInstance(LoginPolicyService loginPolicyService,
                                      RpcFunctionRegistrar rpcFunctionRegistrar,
                                      UserManagement userManagement,
                                      PbOptional<TraceAnchorFactory> anchorFactory)
        {

            // The constructor registers the functions, but the task is given its closure and
            // hooked to the queue only in start, after the object is fully built.
            Imp instance = new Imp(loginPolicyService, rpcFunctionRegistrar, userManagement, anchorFactory);
            instance.start();
            return instance;
        }

        /**
         * The same instances are used to register, to dispatch in TaskFunc.run and to remove in
         * onRelease, so each must stay a single shared constant.
         */
        private static final RpcFunction GET_LOGIN_POLICY_FUNCTION =
                RpcFunction.newInstance("ANYNODEFE_GET_LOGIN_POLICY");
        
        private static final RpcFunction SET_LOGIN_POLICY_FUNCTION =
                RpcFunction.newInstance("ANYNODEFE_SET_LOGIN_POLICY");
        
        
        //////////
        // Interface
        //////////
        public void completeAnchor(TraceAnchorFactory anchorFactory)
        {

            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {

                checkReleased();
                // Attaches this Imp's trace stream to an anchor from the given factory.
                anchorFactory.createAndComplete(isTrs);
            }
        }
        
        public void halt()
        {

            synchronized (isMonitor) {

                checkReleased();
                // Halting stops the task, but the queue's alertable and the registered functions
                // are only removed in onRelease.
                isTask.halt();
                isTrs.append(getClass(), "halt", "Task halt.");
            }
        }
        
        
        //////////
        // ReferenceCountedObject Interface
        //////////
        @Override
        protected void onRelease()
        {
            
            synchronized (isMonitor) {

                isTrs.append(getClass(), "onRelease", "Release");

                // Unregistering first means the registrar stops routing requests to the queue
                // before that queue is cleaned up below.
                fixRpcFunctionRegistrar.removeFunction(GET_LOGIN_POLICY_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(SET_LOGIN_POLICY_FUNCTION);

                // Detaches the task so the queue no longer alerts it once its resources are gone.
                intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

                // These three references were retained in the constructor and are given back here.
                References.cleanup(fixLoginPolicy);
                References.cleanup(fixRpcFunctionRegistrar);
                References.cleanup(fixUserManagement);

                References.cleanup(intRequestQueue);

                // The stream is cleaned last so that the release entry above, and any trace
                // written during the cleanups, still reaches it.
                References.cleanup(isTrs);
            }
        }

        
        //////////
        // Instance Internals
        //////////
        private final TraceStream isTrs = Trace.newStream(LoginPolicyRpcService.class);
        
        /**
         * TaskFunc is an inner class, so run reaches this Imp's queue, trace stream and services
         * directly.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        private final LoginPolicyService fixLoginPolicy;
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;

        /**
         * Both functions feed this one queue, so the task has to tell requests apart by their
         * function.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

        private Imp(LoginPolicyService loginPolicyService,
                    RpcFunctionRegistrar rpcFunctionRegistrar,
                    UserManagement userManagement,
                    PbOptional<TraceAnchorFactory> anchorFactory)
        {

            super(SORT);

            PbArguments.checkNotNull(loginPolicyService, "loginPolicyService");
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // The trace stream is anchored before its parent anchor factory is handed to the
            // policy service on the next lines.
            if (anchorFactory.isPresent())
                anchorFactory.get().createAndComplete(this.isTrs);

            this.fixLoginPolicy = References.retain(loginPolicyService);
            // Links the policy service's trace stream to the anchor this stream was given.
            fixLoginPolicy.completeAnchor(this.isTrs.parentAnchorFactory());
            
            this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            // Requests for either function are queued here until the task polls them.
            this.fixRpcFunctionRegistrar.addFunction(GET_LOGIN_POLICY_FUNCTION, this.intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(SET_LOGIN_POLICY_FUNCTION, this.intRequestQueue);
            
            this.fixUserManagement = References.retain(userManagement);
        }

        private void start()
        {
            
            this.isTask.setClosure(this);
            // From here on, the queue alerts the task once it has a request that can be polled.
            this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        private final class TaskFunc implements Task.TaskFunction
        {

            @Override
            public void run(Task task)
            {
                
                // The whole batch runs under the monitor, so halt and onRelease cannot interleave
                // with request handling.
                synchronized (isMonitor) {
                    
                    checkReleased();

                    
                    // One wakeup drains every queued request; an empty poll ends the loop.
                    for (;;) {
         
                        // The poll result is cleaned in the finally block, including the empty one
                        // that ends the loop and the case where handling throws.
                        PbOptional<RpcRequest> request = intRequestQueue.poll();
                        
                        try {

                            if (! request.isPresent())
                                break;
                            
                            // Ties each request's trace to a child anchor of this stream.
                            request.get().completeAnchor(Imp.this.isTrs.childAnchorFactory());
                        
                            if (request.get().getFunction().equals(GET_LOGIN_POLICY_FUNCTION))
                                processGetLoginPolicy(request.get());
                            
                            else if (request.get().getFunction().equals(SET_LOGIN_POLICY_FUNCTION))
                                processSetLoginPolicy(request.get());
                            
                            else {

                                isTrs.setNotable();
                                isTrs.appendFmt(
                                        getClass(),
                                        "run",
                                        "Unexpected request: %s",
                                        request.get().getFunction());
                                
                                // Requests for any other function are still answered, here with an
                                // internal server error.
                                request.get().completeWithInternalServerError();
                            }
                        }
                        finally {
                            References.cleanup(request);
                        }
                    }
                    
                    // Hooks the task back onto the queue after draining, so requests that arrive
                    // later wake it again.
                    intRequestQueue.addCanPollAlertable(isTask.asAlertable());
                }
            }
            
            private void processGetLoginPolicy(RpcRequest request)
            {

                PbArguments.checkNotNull(request, "request");

                // The lookup can come back empty; the optional itself goes to User.getPermissions,
                // and its result decides access.
                PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

                try {

                    Permissions permissions = User.getPermissions(user);

                    // Reading needs user-interface ACCESS together with READ_ACCESS or
                    // READ_WRITE_ACCESS on user management; a user with READ_WRITE_ACCESS but
                    // without user-interface access is refused.
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                            (permissions.getUserManagement() != ReadWriteAccessPrivilege.READ_ACCESS &&
                                    permissions.getUserManagement() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

                        isTrs.setNotable();
                        isTrs.appendFmt(
                                getClass(),
                                "processGetLoginPolicy",
                                "User has no permission to get the login policy. User: %s",
                                User.getDisplayNameTrs(user));

                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                                "No permission to get the login policy."));
                    }

                    else {
                                           
                        // The session is refreshed only after the permission check has passed.
                        request.sessionOrCreateSession().refresh();
                        
                        LoginPolicy policy = fixLoginPolicy.getPolicy();
                        
                        // The payload is the policy's store(false) form, which a client sends back
                        // as the policy member of the set request.
                        request.complete(policy.store(false));
                    }
                }
                finally {
                    // The looked-up user is cleaned up whether the request succeeded or was
                    // refused.
                    References.cleanup(user);
                }
            }
            
            
            private void processSetLoginPolicy(RpcRequest request)
            {

                PbArguments.checkNotNull(request, "request");

                PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

                try {

                    Permissions permissions = User.getPermissions(user);

                    // Writing requires READ_WRITE_ACCESS on user management, so a READ_ACCESS user
                    // can get the policy but not set it.
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
                            permissions.getUserManagement() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS) {
    
                        isTrs.setNotable();
                        isTrs.appendFmt(
                                getClass(),
                                "processSetLoginPolicy",
                                "User has no permission to set the login policy. User: %s",
                                User.getDisplayNameTrs(user));
    
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                                "No permission to set the login policy."));
                    }
    
                    else {

                        request.sessionOrCreateSession().refresh();

                        // POLICY
                        PbOptional<PbStore> policyStore = request.getPayload().getStore("policy");
                        // A missing policy member gets a bad request and returns before setPolicy,
                        // so the stored policy is unchanged; the finally block still cleans up the
                        // user.
                        if (! policyStore.isPresent()) {

                            isTrs.setNotable();
                            isTrs.append(getClass(), "processSetLoginPolicy", "Policy parameter not found.");
                            request.completeWithBadRequest();
                            return;
                        }

                        // Rebuilds a LoginPolicy from the client's store, the inverse of the
                        // store(false) call in the get handler.
                        LoginPolicy policy = LoginPolicy.restore(policyStore.get());

                        // Process request
                        fixLoginPolicy.setPolicy(policy);

                        isTrs.append(getClass(), "processSetLoginPolicy", "Policy set.");

                        // The request is completed even when setPolicy found an equal policy and
                        // made no change.
                        request.complete();
                    }
                }
                finally {
                    References.cleanup(user);
                }
            }
        }
    }
}
