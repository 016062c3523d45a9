/*
 * Serves one RPC function that probes a remote TLS endpoint and answers with the peer certificates
 * it finds, as a certificate list store. The factory builds an Imp, which registers the function
 * with the registrar so matching requests land in a private queue. Each task run drains that
 * queue, checks the caller's ACCESS privilege and the payload, and then creates one of three
 * pending operations chosen by the product parameter. Each pending operation starts an
 * asynchronous probe, either locally or through a system session taken from the selected backend,
 * and signals the task when the probe ends. On a later run, processAll lets each operation whose
 * probe has ended complete its request.
 */
package de.galberex.anfe.tls_tools;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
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
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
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
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.in.InAddressOrDomainNameHost;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.misc.probe_tls.MiscProbeTlsOptions;
import de.galberex.xzwo.misc.probe_tls.MiscProbeTlsResult;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.HashMap;

/**
 * Public handle on the service; all behaviour lives in the nested Imp, which the constructor hands
 * to the SyncHaltTaskTemplate base together with SORT.
 */
public final class TlsToolsRpcService extends SyncHaltTaskTemplate
{

   // SORT ================================================================================================
    
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, TlsToolsRpcService.class);
    
    
    // FACTORY =============================================================================================
    
    public static TlsToolsRpcService newInstance
    (
            RpcFunctionRegistrar rpcFunctionRegistrar,
            UserManagement userManagement,
            BackendSelectionService backendSelectionService,
            TraceAnchorFactory anchorFactory
    )
    {
        // Imp's constructor already registers PROBE_TLS_FUNCTION with the registrar, so requests
        // can be queued as soon as this line returns. They are only polled once startImpl has
        // attached the task to the queue.
        final TlsToolsRpcService.Imp imp = new TlsToolsRpcService.Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);    
        // The try/finally makes the release of the local reference to imp below happen whether the
        // wrapper constructor returns or throws.
        try
        {
            // On success the wrapper is returned to the caller, who becomes responsible for it.
            return new TlsToolsRpcService(imp);
        }
        finally
        {
            // Drops the factory's own reference to imp on both the normal and the exception path,
            // so imp outlives this call only through whatever reference the wrapper's superclass
            // keeps.
            References.cleanup((imp));
        }
    }
    
    
    // RPC_FUNCTIONS =======================================================================================

    private static final RpcFunction PROBE_TLS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_PROBE_TLS");

    /**
     * Maps each RPC function this service handles to a PbDefaultable duration. The only entry,
     * PROBE_TLS_FUNCTION, carries the default value rather than an explicit duration.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    static
    {
        // A mutable HashMap is filled first and then frozen with ImmutableMap.copyOf, so the
        // public static map cannot be changed by other code.
        final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<RpcFunction, PbDefaultable<PbDuration>>();
        rpcFunctionsBuilder.put(PROBE_TLS_FUNCTION, PbDefaultable.<PbDuration>getDefault());
        // copyOf takes a snapshot; the temporary HashMap is not reachable after this block.
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }
    
    
    // CONSTRUCTION ========================================================================================
    
    private TlsToolsRpcService(TlsToolsRpcService.Imp imp)
    {
        // Only the wrapper is built here; Imp has already been fully constructed and registered by
        // the time this runs.
        super(SORT, imp);
    }
    
    
    // IMPLEMENTATION
    
    static final class Imp extends SyncHaltTaskTemplate.Imp 
    {
       // SORT =================================================================================================

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
        
        
        // STATE ================================================================================================
        
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        /**
         * Used on each request to turn the initiating user into a User, whose permissions decide
         * whether the probe may run.
         */
        private final UserManagement fixUserManagement;
        /**
         * Consulted afresh for every ANYNODE or ANYNODEMON request, so the backend in use is
         * whichever the selection service returns at that moment.
         */
        private final BackendSelectionService fixBackendSelectionService;
        /**
         * Receives every request the registrar routes to PROBE_TLS_FUNCTION. It is owned by Imp
         * and released in onReleaseImpl.
         */
        private final RpcRequestQueue intRequestQueue;
        /**
         * Holds the probes that are still in flight. Each entry is processed on every run until
         * its process method reports that it has completed its request.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations;
        
        
        // CONSTRUCTION =======================================================================================================
        
        private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendSelectionService backendSelectionService,
                TraceAnchorFactory anchorFactory)
        {
            // The anchor factory feeds the task's trace stream isTrs, whose parent anchor factory
            // the pending operations use to link their own traces under this service's trace.
            super(SORT, TlsToolsRpcService.class, anchorFactory);
            // The queue must exist before addFunction below, which hands it to the registrar as
            // the destination for PROBE_TLS_FUNCTION requests.
            this.intRequestQueue = RpcRequestQueue.newInstance();
            this.intPendingOperations = ReferenceCountedPendingOperationList.newInstance();
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            // The three collaborators are retained here and released only in onReleaseImpl, so
            // they stay usable for the whole life of the task.
            this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            // From this point on, requests for the function are delivered into intRequestQueue,
            // even before the task has started.
            this.fixRpcFunctionRegistrar.addFunction(PROBE_TLS_FUNCTION, this.intRequestQueue);
            this.fixUserManagement = References.retain(userManagement);
            this.fixBackendSelectionService = References.retain(backendSelectionService);
        }
        

        // TASK =======================================================================================================
    
        @Override
        protected void onReleaseImpl()
        {
            // Unregistering comes first, so that no new request is routed into a queue that is
            // about to be released.
            this.fixRpcFunctionRegistrar.removeFunction(PROBE_TLS_FUNCTION);
            // Detaches the task from the queue so that queue activity no longer alerts it once
            // released.
            this.intRequestQueue.removeCanPollAlertable(this.isTask.asAlertable());
            // Releases the references taken in the constructor, in the same order they were
            // retained.
            References.cleanup(this.fixRpcFunctionRegistrar);
            References.cleanup(this.fixUserManagement);
            References.cleanup(this.fixBackendSelectionService);
            References.cleanup(this.intRequestQueue);
            // Releasing the list last means that, if this drops the last reference to a pending
            // operation, its onRelease answers a still-open request with an "aborted" error.
            References.cleanup(this.intPendingOperations);
        }
        
        @Override
        protected void startImpl()
        {
            // Attaches the task's alertable to the queue, so that a pollable request wakes the
            // task and causes a run.
            this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
        }
        
        /**
         * Each run has three steps in a fixed order: drain every queued request, re-attach the
         * task to the queue, then give every pending operation a chance to finish. A probe end
         * signal or a new request therefore both lead to another pass.
         */
        protected void runImpl()
        {
            // Process request queue
            while (true)
            {
                // poll returns an empty optional once the queue is drained, and that ends the
                // loop.
                final PbOptional<RpcRequest> request = this.intRequestQueue.poll();               
                // The break sits inside the try, so even the empty optional from the final poll is
                // released by the finally block.
                try
                {
                    // With no request present, control leaves the loop.
                    if (!request.isPresent())
                    {
                        break;
                    }
                    
                    // Complete request completion anchor
                    request.get().completeAnchor(this.isTrs.childAnchorFactory());
                    
                    // Process
                    if (request.get().getFunction().equals(PROBE_TLS_FUNCTION))
                    {
                        // Only PROBE_TLS_FUNCTION was registered for this queue in the
                        // constructor, so this is the normal path for every request.
                        this.processProbeTls(request.get());
                    }
                    else
                    {
                        // Any other function is logged as notable and answered with an internal
                        // server error instead of being left open.
                        this.isTrs.setNotable();
                        this.isTrs.appendFmt(this.getClass(), "run", "Unexpected request: %s", request.get().getFunction());
                        request.get().completeWithInternalServerError();
                    }
                }
                finally
                {
                    // Releases this loop's reference to the request. A pending operation that must
                    // answer it later has already retained its own reference.
                    References.cleanup(request);
                }
            }
            
            // Wait for further requests and process pending operations
            this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
            // Calls process on each pending operation. An operation returns true once it has
            // completed its request and false while its probe is still running.
            this.intPendingOperations.processAll();
            
        }
        
        /**
         * Validates the request in a fixed order: user permission, then product, host and port,
         * then (for remote products) three option stores and a live session. The first failure
         * completes the request and returns, so a request is either answered here or handed to
         * exactly one pending operation. For example, a payload with product and host but no
         * usable port gets a bad-request answer, and no probe is started.
         */
        private void processProbeTls(final RpcRequest request)
        {
            // A null request fails here, before any user lookup.
            PbArguments.checkNotNull(request, "request");
            
            // Check if current user has ACCESS permission
            final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
            // The try/finally releases the looked-up user both on the permission-denied return and
            // on the normal path.
            try
            {
                // Permissions are taken from the optional user as returned by the lookup, without
                // first checking whether a user was found.
                final Permissions permissions = User.getPermissions(user);
                // The user-interface permission set must include AccessPrivilege.ACCESS; otherwise
                // nothing further is parsed.
                if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS))
                {
                    // The denial is traced as notable with the user's display name before the
                    // error is sent.
                    this.isTrs.appendFmtNotable(this.getClass(), "processProbeTls", "User has no permission to probe peer certificates. User: %s",
                            User.getDisplayNameTrs(user));

                    // Complete with error
                    request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to probe peer certificates."));
                    // Returns before the session is touched, so a denied caller never gets a
                    // session created here.
                    return;
                }
            }
            finally
            {
                // Runs on both the early return and the fall-through.
                References.cleanup(user);
            }
            
            // Make sure session exists
            request.sessionOrCreateSession().refresh();
            
            // Obtain product argument
            final PbOptional<ProbeTlsProduct> product = ProbeTlsProduct.fromString(request.getPayload().getValue("product"));
            // fromString yields empty both when the product value is missing and when it names no
            // known product, and both lead to a bad-request answer.
            if (!product.isPresent())
            {
                this.isTrs.setNotable();
                this.isTrs.append(this.getClass(), "processProbeTls", "Product parameter not found.");
                // completeWithBadRequest answers the client, and the return stops processing, so
                // no probe starts.
                request.completeWithBadRequest();
                return;
            }
            
            // Obtain host argument
            final PbOptional<InAddressOrDomainNameHost> host = InAddressOrDomainNameHost.fromString(request.getPayload().getValue("host"));
            // A missing or unparsable host ends the request here.
            if (!host.isPresent())
            {
                this.isTrs.setNotable();
                this.isTrs.append(this.getClass(), "processProbeTls", "Host parameter not found.");
                request.completeWithBadRequest();
                return;
            }
            
            // Obtain port
            final PbOptional<TcpPort> port = TcpPort.fromInt(request.getPayload().getValueInt("port"));
            // An empty result from TcpPort.fromInt, for whatever value getValueInt produced, is
            // answered with a bad request.
            if (!port.isPresent())
            {
                this.isTrs.setNotable();
                this.isTrs.append(this.getClass(), "processProbeTls", "Port parameter not found.");
                request.completeWithBadRequest();
                return;
            }
           
            // Probe
            switch (product.get())
            {
                // ANYNODEFE probes from this process through ProbeTlsOperation and needs only host
                // and port; any option stores in the payload are ignored.
                case ANYNODEFE:
                    // The constructor starts the probe at once and retains the request.
                    final ProbeTlsAnynodefePendingOperation pendingOperation = new ProbeTlsAnynodefePendingOperation(this, request, host.get(), port.get());
                    try
                    {
                        // The list keeps the operation for later runs of processAll.
                        this.intPendingOperations.add(pendingOperation);
                    }
                    finally
                    {
                        // Drops the reference created by new. If add threw and this was the last
                        // reference, onRelease answers the request with the "aborted" error.
                        References.cleanup(pendingOperation);
                    }
                    break;
                // ANYNODE needs three option stores in the payload plus a live system session from
                // the backend's anynodeSessionEstablisher. The stores are restored into option
                // objects that configure the remote probe.
                case ANYNODE:
                {
                    // Each required store is checked in turn, and the first one missing ends the
                    // request with a bad request before any backend is fetched.
                    final PbOptional<PbStore> inOptionsStore = request.getPayload().getStore("inOptions");
                    if (!inOptionsStore.isPresent())
                    {
                        this.isTrs.setNotable();
                        this.isTrs.append(this.getClass(), "processProbeTls", "InOptions parameter not found.");
                        request.completeWithBadRequest();
                        return;
                    }
                    final PbOptional<PbStore> insStackOptionsStore = request.getPayload().getStore("insStackOptions");
                    if (!insStackOptionsStore.isPresent())
                    {
                        this.isTrs.setNotable();
                        this.isTrs.append(this.getClass(), "processProbeTls", "insStackOptions parameter not found.");
                        request.completeWithBadRequest();
                        return;
                    }
                    final PbOptional<PbStore> cryX509StackOptionsStore = request.getPayload().getStore("cryX509StackOptions");
                    if (!cryX509StackOptionsStore.isPresent())
                    {
                        this.isTrs.setNotable();
                        this.isTrs.append(this.getClass(), "processProbeTls", "cryX509StackOptions parameter not found.");
                        request.completeWithBadRequest();
                        return;
                    }
                    // The backend is fetched for this request only and released in the finally
                    // block below, after the operation has been queued or the request answered.
                    final Backend<?, ?> backend = this.fixBackendSelectionService.getBackend();
                        try
                        {
                            // getSession returns an empty optional when no session to the ANYNODE
                            // side exists.
                            final PbOptional<XzwoSystemSession> anynodeSession = backend.anynodeSessionEstablisher().getSession();
                            try
                            {
                                // Without a session, the client gets a reason error naming the
                                // missing connection, and no pending operation is created.
                                if (!anynodeSession.isPresent())
                                {
                                    final String failedString = "Probing Tls failed: There is no connection to anynode.";
                                    this.isTrs.setNotable();
                                    this.isTrs.append(this.getClass(), "processProbeTls", failedString);
                                    request.completeWithError(AnynodefeReasonRpcException.newInstance(failedString));
                                    return;
                                }
                                // The operation sends the probe through the session inside its
                                // constructor and does not keep the session, so releasing the
                                // session reference below does not affect the queued operation.
                                final ProbeTlsAnynodePendingOperation operation = new ProbeTlsAnynodePendingOperation(this, request, anynodeSession.get(),
                                        InOptions.restore(inOptionsStore.get()), InsStackOptions.restore(insStackOptionsStore.get()), 
                                        CryX509StackOptions.restore(cryX509StackOptionsStore.get()), host.get(), port.get());
                                try
                                {
                                    // From here the request is answered by the operation's process
                                    // or, if the operation is released first, by its onRelease.
                                    this.intPendingOperations.add(operation);
                                }
                                finally
                                {
                                    References.cleanup(operation);
                                }
                            }
                            finally
                            {
                                // The session and backend references are released in reverse order
                                // of acquisition, on every exit path including the early return.
                                References.cleanup(anynodeSession);
                            }
                        }
                        finally
                        {
                            References.cleanup(backend);
                        }
                    break;
                    
                }
                // ANYNODEMON follows the same steps as ANYNODE, but takes its session from
                // anynodemonSessionEstablisher, reports the missing connection as a monitor
                // connection, and queues ProbeTlsAnynodemonPendingOperation.
                case ANYNODEMON:
                {
                    final PbOptional<PbStore> inOptionsStore = request.getPayload().getStore("inOptions");
                    if (!inOptionsStore.isPresent())
                    {
                        this.isTrs.setNotable();
                        this.isTrs.append(this.getClass(), "processProbeTls", "InOptions parameter not found.");
                        request.completeWithBadRequest();
                        return;
                    }
                    final PbOptional<PbStore> insStackOptionsStore = request.getPayload().getStore("insStackOptions");
                    if (!insStackOptionsStore.isPresent())
                    {
                        this.isTrs.setNotable();
                        this.isTrs.append(this.getClass(), "processProbeTls", "insStackOptions parameter not found.");
                        request.completeWithBadRequest();
                        return;
                    }
                    final PbOptional<PbStore> cryX509StackOptionsStore = request.getPayload().getStore("cryX509StackOptions");
                    if (!cryX509StackOptionsStore.isPresent())
                    {
                        this.isTrs.setNotable();
                        this.isTrs.append(this.getClass(), "processProbeTls", "cryX509StackOptions parameter not found.");
                        request.completeWithBadRequest();
                        return;
                    }
                    final Backend<?, ?> backend = this.fixBackendSelectionService.getBackend();
                        try
                        {
                            // An empty optional here means no monitor session, and the request is
                            // answered with a reason error.
                            final PbOptional<XzwoSystemSession> anynodemonSession = backend.anynodemonSessionEstablisher().getSession();
                            try
                            {
                                if (!anynodemonSession.isPresent())
                                {
                                    final String failedString = "Probing Tls failed: There is no connection to monitor.";
                                    this.isTrs.setNotable();
                                    this.isTrs.append(this.getClass(), "processProbeTls", failedString);
                                    request.completeWithError(AnynodefeReasonRpcException.newInstance(failedString));
                                    return;
                                }
                                // As with ANYNODE, the probe is sent during construction, so the
                                // session is needed only for this call.
                                final ProbeTlsAnynodemonPendingOperation operation = new ProbeTlsAnynodemonPendingOperation(this, request, anynodemonSession.get(),
                                        InOptions.restore(inOptionsStore.get()), InsStackOptions.restore(insStackOptionsStore.get()), 
                                        CryX509StackOptions.restore(cryX509StackOptionsStore.get()), host.get(), port.get());
                                try
                                {
                                    this.intPendingOperations.add(operation);
                                }
                                finally
                                {
                                    References.cleanup(operation);
                                }
                            }
                            finally
                            {
                                References.cleanup(anynodemonSession);
                            }
                        }
                        finally
                        {
                            References.cleanup(backend);
                        }
                    break;
                    
                }
                // Reached only when ProbeTlsProduct has a constant with no case above.
                default:
                    // The error propagates out of processProbeTls and runImpl without answering
                    // this request.
                    throw new UnimplementedEnumError(product.get());
                
            }

        }
        
        /**
         * Ties one RPC request to one locally run ProbeTlsOperation. The operation's end wakes the
         * task, and the next processAll calls process, which turns the outcome into the reply.
         */
        private static final class ProbeTlsAnynodefePendingOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
        {
           // SORT ================================================================================================
            
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ProbeTlsAnynodefePendingOperation.class);
            
            
            // STATE =============================================================================================
            
            private final TraceStream isTrs;
            /**
             * A back reference to the owning Imp, used for its trace stream and task signalable.
             * Unlike fixRequest, it is stored without References.retain.
             */
            private final TlsToolsRpcService.Imp fixImp;
            /**
             * Retained so that the request can still be answered after runImpl has released its
             * own reference.
             */
            private final RpcRequest fixRequest;
            /**
             * The locally running probe, whose result either yields the peer certificate list or
             * throws ProbeTlsOperationException.
             */
            private final ProbeTlsOperation fixOperation;
            
            
            // CONSTRUCTION =========================================================================================
            
            public ProbeTlsAnynodefePendingOperation(TlsToolsRpcService.Imp imp, RpcRequest request, InAddressOrDomainNameHost host, TcpPort port)
            {
                // Fails fast on a null imp or request, after the trace stream is created.
                super(SORT);
                this.isTrs = Trace.newStream(ProbeTlsAnynodefePendingOperation.class);
                PbArguments.checkNotNull(imp, "imp");
                PbArguments.checkNotNull(request, "request");
                this.fixImp = imp;
                // Creates and completes an anchor from the Imp's trace, so this operation's trace
                // stream is linked under the service's trace.
                this.fixImp.isTrs.parentAnchorFactory().createAndComplete(this.isTrs);
                // The request is retained before the probe starts, so it stays valid until
                // onRelease.
                this.fixRequest = References.retain(request);
                // The probe begins in the constructor, with the host and port that processProbeTls
                // has already validated.
                this.fixOperation = ProbeTlsOperation.newInstance(this.fixImp.isTrs.parentAnchorFactory(), host, port);
                // When the result ends, the task is signalled, and the following run's processAll
                // calls process.
                this.fixOperation.getResult().addEndSignalable(this.fixImp.isTask.asSignalable());
            }
            
            
            // REFERENCE COUNTED OBJECT =====================================================================
            
            @Override
            protected void onRelease()
            {
               // Detaches first, so that the end of a probe no longer signals the task through an
               // operation that is being released.
               this.fixOperation.getResult().removeEndSignalable(this.fixImp.isTask.asSignalable());
               // Guarantees an answer for every retained request: if release happens before
               // process has completed it, the client receives "Probing peer certificates
               // aborted."
               if (!this.fixRequest.isCompleted())
               {
                 this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Probing peer certificates aborted."));
               }
               // Releases, in order, the request, the probe operation and the trace stream created
               // in the constructor.
               References.cleanup(this.fixRequest);
               References.cleanup(this.fixOperation);
               References.cleanup(this.isTrs);
            }
            

            // REFERENCE COUNTED PENDING OPERATION =====================================================================
            
            @Override
            public boolean process()
            {
                // Returning false while the probe runs keeps the operation in the pending list for
                // the next run.
                if (!this.fixOperation.getResult().isEnd())
                {
                    return false;
                }
                final CryX509CertificateList peerCertificates;
                try
                {
                    // get either returns the certificate list or throws ProbeTlsOperationException
                    // once the result has ended.
                    peerCertificates = this.fixOperation.getResult().get();
                }
                catch (ProbeTlsOperationException e)
                {
                    // The full exception goes only to the notable trace entry; the client gets a
                    // generic reason message.
                    this.fixImp.isTrs.setNotable();
                    this.fixImp.isTrs.appendBuffer(this.getClass(), "process", "Probing peer certificates unsuccessful.", e, false);
                    this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Probing peer certificates unsuccessful."));                
                    // Returning true tells the list that the request has been answered.
                    return true;
                }
                // The same certificate list store is both traced and sent as the reply payload.
                this.fixImp.isTrs.appendBuffer(this.getClass(), "process", "Probing peer certificates successful.", peerCertificates.store(), false);
                this.fixRequest.complete(peerCertificates.store());
                return true;
            }
        }
        
        /**
         * Remote variant: the probe is sent through the ANYNODE system session's misc().probeTls.
         * The result, which may carry a peer certificate and a peer chain, is flattened into one
         * certificate list.
         */
        private static final class ProbeTlsAnynodePendingOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
        {
           // SORT ================================================================================================
            
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ProbeTlsAnynodefePendingOperation.class);
            
            
            // STATE =============================================================================================
            
            private final TraceStream isTrs;
            /**
             * Back reference to Imp, stored without References.retain, and used for its trace
             * stream and task signalable.
             */
            private final TlsToolsRpcService.Imp fixImp;
            /**
             * Retained in the constructor, after the probe has been sent, and answered exactly
             * once by process or onRelease.
             */
            private final RpcRequest fixRequest;
            /**
             * The future result of the remote probe, which ends either with a MiscProbeTlsResult
             * or with a PbException.
             */
            private final PbFutureResult<MiscProbeTlsResult, PbException> probeResult;
           
          
            // CONSTRUCTION =========================================================================================
            
            public ProbeTlsAnynodePendingOperation(TlsToolsRpcService.Imp imp, RpcRequest request, XzwoSystemSession session,
                    InOptions inOptions, InsStackOptions insStackOptions, CryX509StackOptions cryX509StackOptions, InAddressOrDomainNameHost host, TcpPort port)
            {
                // The trace stream is created before the null checks on imp, request and session.
                super(SORT);
                this.isTrs = Trace.newStream(ProbeTlsAnynodefePendingOperation.class);
                PbArguments.checkNotNull(imp, "imp");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(session, "session");
                this.fixImp = imp;
                // Links this operation's trace stream under the service's trace through a
                // completed anchor.
                this.fixImp.isTrs.parentAnchorFactory().createAndComplete(this.isTrs);
                // Every option comes from the caller's payload, through the stores restored in
                // processProbeTls.
                final MiscProbeTlsOptions.Builder optionsBuilder = MiscProbeTlsOptions.Builder.newInstance();
                // The host is used twice: as the remote address and, through its string form, as
                // the remote host name.
                optionsBuilder.setInOptions(inOptions).
                setInsOptions(insStackOptions).
                setCryX509StackOptions(cryX509StackOptions).
                setRemoteInAddress(host).
                setRemoteHost(host.toString()).
                setRemotePort(port);
                // The probe is sent here, so the session only has to be present during
                // construction.
                this.probeResult = session.misc().probeTls(optionsBuilder.build());
                // The end of the remote probe signals the task, so processAll picks up the result
                // on the next run.
                this.probeResult.addEndSignalable(this.fixImp.isTask.asSignalable());
                // The request is retained only after the probe has been sent.
                this.fixRequest = References.retain(request);
            }
            
            
            // REFERENCE COUNTED OBJECT =====================================================================
            
            @Override
            protected void onRelease()
            {
                // Detaches the task signal before the request is finished off and released.
                this.probeResult.removeEndSignalable(this.fixImp.isTask.asSignalable());
                // Answers a still-open request with the "aborted" error, so the client is not left
                // waiting.
                if (!this.fixRequest.isCompleted())
                {
                  this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Probing peer certificates aborted."));
                }
                // Releases the request and the trace stream created in the constructor.
                References.cleanup(this.fixRequest);
                References.cleanup(this.isTrs);
            }
            

            // REFERENCE COUNTED PENDING OPERATION =====================================================================
            
            @Override
            public boolean process()
            {
                // Until the remote result has ended, the operation reports that it has not
                // finished and stays pending.
                if (!this.probeResult.isEnd())
                {
                    return false;
                }
                final MiscProbeTlsResult result;
                try 
                {
                    // get throws PbException when the remote probe failed.
                    result = this.probeResult.get();
                }
                catch (PbException e)
                {
                    // The failure is traced as notable, together with the exception.
                    this.fixImp.isTrs.setNotable();
                    this.fixImp.isTrs.appendBuffer(this.getClass(), "process", "Probing peer certificate unsuccessful.", e, false);
                    // The client gets only the generic "unsuccessful" reason, and true is returned
                    // because the request is now answered.
                    this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Probing peer certificate unsuccessful."));                
                    return true;
                }
                // The raw result store is traced before it is reshaped into a certificate list.
                this.fixImp.isTrs.appendBuffer(this.getClass(), "process", "Probing peer certificate successful.", result.store(), false);
                // Builds the reply with the peer certificate first and then the chain in iteration
                // order. For example, a result with a peer certificate and a two-element chain
                // gives a list of three; with neither present, an empty list is sent as a
                // successful reply.
                final CryX509CertificateList.Builder resultListBuilder = CryX509CertificateList.Builder.newInstance();
                // The peer certificate is added only when the result contains one.
                if (result.getPeerCertificate().isPresent())
                {
                    resultListBuilder.add(result.getPeerCertificate().get());
                }
                // The chain is optional as well; when it is absent, only the peer certificate, if
                // any, ends up in the list.
                if (result.getPeerChain().isPresent())
                {
                    for (CryX509Certificate cert : result.getPeerChain().get())
                    {
                        resultListBuilder.add(cert);
                    }
                }
                // The store of the built list becomes the reply payload.
                this.fixRequest.complete(resultListBuilder.store());
                return true;
            }
        }
        
        /**
         * Same flow as ProbeTlsAnynodePendingOperation, but the session it receives comes from the
         * anynodemon session establisher. Options, result flattening and release handling match
         * that class.
         */
        private static final class ProbeTlsAnynodemonPendingOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
        {
           // SORT ================================================================================================
            
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ProbeTlsAnynodefePendingOperation.class);
            
            
            // STATE =============================================================================================
            
            private final TraceStream isTrs;
            /**
             * Back reference to the owning Imp, stored without References.retain and used for its
             * trace stream and task signalable.
             */
            private final TlsToolsRpcService.Imp fixImp;
            /**
             * Retained after the probe has been sent, and answered once by process or onRelease.
             */
            private final RpcRequest fixRequest;
            /**
             * The future result of the probe sent through the monitor session.
             */
            private final PbFutureResult<MiscProbeTlsResult, PbException> probeResult;
           
          
            // CONSTRUCTION =========================================================================================
            
            public ProbeTlsAnynodemonPendingOperation(TlsToolsRpcService.Imp imp, RpcRequest request, XzwoSystemSession session,
                    InOptions inOptions, InsStackOptions insStackOptions, CryX509StackOptions cryX509StackOptions, InAddressOrDomainNameHost host, TcpPort port)
            {
                // Construction mirrors the ANYNODE variant: trace stream, null checks, trace
                // anchor, options, then the probe.
                super(SORT);
                this.isTrs = Trace.newStream(ProbeTlsAnynodefePendingOperation.class);
                PbArguments.checkNotNull(imp, "imp");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(session, "session");
                this.fixImp = imp;
                // Links this operation's trace under the service's trace.
                this.fixImp.isTrs.parentAnchorFactory().createAndComplete(this.isTrs);
                final MiscProbeTlsOptions.Builder optionsBuilder = MiscProbeTlsOptions.Builder.newInstance();
                // The host serves both as the remote address and, through toString, as the remote
                // host name.
                optionsBuilder.setInOptions(inOptions).
                setInsOptions(insStackOptions).
                setCryX509StackOptions(cryX509StackOptions).
                setRemoteInAddress(host).
                setRemoteHost(host.toString()).
                setRemotePort(port);
                // The probe is sent through the monitor session during construction.
                this.probeResult = session.misc().probeTls(optionsBuilder.build());
                // Wakes the task when the probe ends, so the next processAll evaluates it.
                this.probeResult.addEndSignalable(this.fixImp.isTask.asSignalable());
                // Retains the request so it can be answered in process or onRelease.
                this.fixRequest = References.retain(request);
            }
            
            
            // REFERENCE COUNTED OBJECT =====================================================================
            
            @Override
            protected void onRelease()
            {
                // Stops further signals to the task from a released operation.
                this.probeResult.removeEndSignalable(this.fixImp.isTask.asSignalable());
                // An unanswered request gets the "aborted" error at release.
                if (!this.fixRequest.isCompleted())
                {
                  this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Probing peer certificates aborted."));
                }
                // Releases the retained request and the trace stream.
                References.cleanup(this.fixRequest);
                References.cleanup(this.isTrs);
            }
            

            // REFERENCE COUNTED PENDING OPERATION =====================================================================
            
            @Override
            public boolean process()
            {
                // Returns false, and stays pending, until the monitor's probe result has ended.
                if (!this.probeResult.isEnd())
                {
                    return false;
                }
                final MiscProbeTlsResult result;
                try 
                {
                    // A failed probe surfaces as a PbException thrown by get.
                    result = this.probeResult.get();
                }
                catch (PbException e)
                {
                    // The failure is traced as notable with the exception, and the client gets a
                    // generic reason.
                    this.fixImp.isTrs.setNotable();
                    this.fixImp.isTrs.appendBuffer(this.getClass(), "process", "Probing peer certificate unsuccessful.", e, false);
                    this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Probing peer certificate unsuccessful."));                
                    // The request is answered, so true is returned.
                    return true;
                }
                // The raw result is traced before the list is built.
                this.fixImp.isTrs.appendBuffer(this.getClass(), "process", "Probing peer certificate successful.", result.store(), false);
                // Peer certificate first, then each chain certificate in order; either part may be
                // absent, down to an empty list.
                final CryX509CertificateList.Builder resultListBuilder = CryX509CertificateList.Builder.newInstance();
                if (result.getPeerCertificate().isPresent())
                {
                    resultListBuilder.add(result.getPeerCertificate().get());
                }
                if (result.getPeerChain().isPresent())
                {
                    for (CryX509Certificate cert : result.getPeerChain().get())
                    {
                        resultListBuilder.add(cert);
                    }
                }
                // Replies with the store of the flattened list, and the returned true tells the
                // list that this request is finished.
                this.fixRequest.complete(resultListBuilder.store());
                return true;
            }
        }
        
    }
}
