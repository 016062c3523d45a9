/*
 * Serves seven RPC functions against the selected backend: reading and writing its event-transport
 * table, taking and dropping exclusive config access, building an email lookup list, reading
 * monitor event messages and probing a transport. The outer service holds one Imp and delegates to
 * it. Imp registers every function with a single RpcRequestQueue. Its one Task wakes when the
 * queue can be polled, when the backend selection changes, or when an acquire or set future ends.
 * Each wake-up runs under Imp's monitor and does three things in order: follow a backend switch,
 * drain and dispatch the queue, then advance the pending acquire and set operations. One random
 * ExclusiveAccessToken is shared by every acquire, set and release, and releasing the service
 * halts the task before Imp unregisters its functions and drops its references.
 */
package de.galberex.anfe.event_transport;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynodemon_config.AnynodemonConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.monitor.MonitorBackendException;
import de.galberex.anfe.monitor.rpc.MonitorUnavailableRpcException;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.rpc.AnynodefeXzwoIncompatibleRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.CustomUserOptions;
import de.galberex.anfe.user_management.CustomUserTable;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anynodemon.ipc.AnynodeMonitorGetEventMessagesRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorGetEventMessagesResponseData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEmailAddress;
import de.galberex.base.EmailAddressSet;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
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
import de.galberex.xzwo.ev.EvMessage;
import de.galberex.xzwo.ev.EvResult;
import de.galberex.xzwo.ev.probe.EvProbeOptions;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo.smtp.SmtpAddressOptions;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.XzwoSystemIncompatibleException;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.HashMap;

/**
 * Reference-counted front whose only state is the Imp. Its own monitor guards completeAnchor, and
 * its release halts Imp's task before dropping the reference to Imp.
 */
public final class EventTransportRpcService extends BaseReferenceCountedObject
{   
    /**
     * Sort handed to the reference-counting base class in the constructor so instances of this
     * class can be told apart from Imp and the pending operations.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            EventTransportRpcService.class);
    
    /**
     * Public, immutable table of every function this service answers, each mapped to its timeout
     * setting. It is filled in the static block below, with the same seven functions that Imp
     * registers and later removes.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
    
    /**
     * Wire names of the functions. TaskFunc.run dispatches a polled request by comparing its
     * getFunction against these constants with equals, so every constant needs a matching branch
     * there.
     */
    private static final RpcFunction ACQUIRE_EXCLUSIVE_EVENT_TRANSPORT_CONFIG_ACCESS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_ACQUIRE_EXCLUSIVE_EVENT_TRANSPORT_CONFIG_ACCESS");
    
    private static final RpcFunction RELEASE_EXCLUSIVE_EVENT_TRANSPORT_CONFIG_ACCESS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_RELEASE_EXCLUSIVE_EVENT_TRANSPORT_CONFIG_ACCESS");
    
    private static final RpcFunction GET_EVENT_TRANSPORT_CONFIG_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_EVENT_TRANSPORT_CONFIG");
    
    private static final RpcFunction SET_EVENT_TRANSPORT_CONFIG_FUNCTION = RpcFunction.newInstance("ANYNODEFE_SET_EVENT_TRANSPORT_CONFIG");
    
    private static final RpcFunction GET_EVENT_TRANSPORT_EMAIL_LOOKUP_TABLE = RpcFunction.newInstance("ANYNODEFE_GET_EVENT_TRANSPORT_EMAIL_LOOKUP_TABLE");
    
    /**
     * Public, unlike the five functions above. Requests for this one and for the probe are handled
     * by methods on Imp itself rather than on TaskFunc.
     */
    public static final RpcFunction ANYNODEFE_MONITOR_GET_EVENT_MESSAGES = RpcFunction.newInstance("ANYNODEFE_MONITOR_GET_EVENT_MESSAGES");
    
    public static final RpcFunction ANYNODEFE_PROBE_EVENT_TRANSPORT = RpcFunction.newInstance("ANYNODEFE_PROBE_EVENT_TRANSPORT");
    
    /**
     * Created in the constructor through Imp.newInstance, which also starts it. Only this object
     * releases it, in onRelease.
     */
    private final Imp imp;
    
    /***********************************************************************************
     * rpc functions and their timeouts
     ***********************************************************************************/
    
    static
    {
        // A mutable map is filled first and then frozen with ImmutableMap.copyOf, so the public
        // RPC_FUNCTIONS cannot be changed once class initialization is done.
        HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        rpcFunctionsBuilder.put(GET_EVENT_TRANSPORT_CONFIG_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(SET_EVENT_TRANSPORT_CONFIG_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_EVENT_TRANSPORT_EMAIL_LOOKUP_TABLE, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(ANYNODEFE_MONITOR_GET_EVENT_MESSAGES, PbDefaultable.getDefault());
        // The probe is the only entry with an explicit duration instead of the default. Imp's
        // constructor passes the same duration when it registers the function, so a change here
        // has to be made there as well.
        rpcFunctionsBuilder.put(ANYNODEFE_PROBE_EVENT_TRANSPORT, PbDefaultable.of(PbDuration.valueOf(60000)));
        rpcFunctionsBuilder.put(ACQUIRE_EXCLUSIVE_EVENT_TRANSPORT_CONFIG_ACCESS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(RELEASE_EXCLUSIVE_EVENT_TRANSPORT_CONFIG_ACCESS_FUNCTION, PbDefaultable.getDefault());
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }
    
    /***********************************************************************************
     * construction / destruction
     ***********************************************************************************/
    
    public static EventTransportRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, 
                                                       UserManagement userManagement,
                                                       BackendsService backendsService,
                                                       BackendSelectionService backendSelectionService)
    {
        // Overload with no trace anchor. Imp then leaves its trace stream unanchored until
        // completeAnchor is called later.
        return newInstance(rpcFunctionRegistrar, 
                           userManagement,
                           backendsService,
                           backendSelectionService,
                           PbOptional.<TraceAnchorFactory>empty());
    }
    
    public static EventTransportRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, 
                                                       UserManagement userManagement,
                                                       BackendsService backendsService,
                                                       BackendSelectionService backendSelectionService,
                                                       TraceAnchorFactory anchorFactory)
    {
        // Same as the overload above, but the factory is wrapped so Imp anchors its trace stream
        // during construction.
        return newInstance(rpcFunctionRegistrar, 
                           userManagement,
                           backendsService,
                           backendSelectionService,
                           PbOptional.of(anchorFactory));
    }
    
    public static EventTransportRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, 
                                                       UserManagement userManagement,
                                                       BackendsService backendsService,
                                                       BackendSelectionService backendSelectionService,
                                                       PbOptional<TraceAnchorFactory> anchorFactory)
    {
        // All three overloads end here. The constructor is private, so these factories are the
        // only way to create the service.
        return new EventTransportRpcService(rpcFunctionRegistrar, 
                                            userManagement,
                                            backendsService,
                                            backendSelectionService,
                                            anchorFactory);
    }
    
    private EventTransportRpcService(RpcFunctionRegistrar rpcFunctionRegistrar,
                                     UserManagement userManagement, 
                                     BackendsService backendsService,
                                     BackendSelectionService backendSelectionService,
                                     PbOptional<TraceAnchorFactory> anchorFactory)
    {
        // The base class is set up with SORT before Imp exists. Imp.newInstance constructs Imp and
        // then starts it, so the queue can wake the task as soon as this constructor returns.
        super(SORT);
        this.imp = Imp.newInstance(rpcFunctionRegistrar, 
                                   userManagement,
                                   backendsService,
                                   backendSelectionService,
                                   anchorFactory);
    }
    
    /***********************************************************************************
     * methods
     ***********************************************************************************/
    
    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
        // Runs under the outer monitor so it cannot interleave with release handling.
        // checkReleased is the base-class guard against use after release, and Imp repeats both
        // the guard and the locking on its own monitor.
        synchronized(isMonitor)
        {
            checkReleased();
            this.imp.completeAnchor(anchorFactory);
        }
    }
    
    /***********************************************************************************
     * referencecounting
     ***********************************************************************************/
    
    @Override
    protected void onRelease()
    {   
        // halt runs before the reference is dropped, so Imp's task is stopped before Imp can reach
        // its own onRelease. There it unregisters the functions and releases the backend.
        this.imp.halt();
        References.cleanup(this.imp);
    }
    
    /***********************************************************************************
     * implementation
     ***********************************************************************************/
    
    static final class Imp extends BaseReferenceCountedObject
    {
        /**
         * Sort for Imp's own reference counting, separate from the outer service's sort.
         */
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                Imp.class);
        
        /*******************************************************************************
         * construction / destruction
         *******************************************************************************/
        
        public static Imp newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, 
                                      UserManagement userManagement,
                                      BackendsService backendsService,
                                      BackendSelectionService backendSelectionService,
                                      PbOptional<TraceAnchorFactory> anchorFactory)
        {
            // Construction and start are split. The constructor sets every field and registers the
            // functions, and only after that does start give the task its closure and subscribe it
            // to the queue.
            Imp instance = new Imp(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory);
            instance.start();
            return instance;
        }
        
        /**
         * Trace stream of the service. It is anchored either in the constructor or through
         * completeAnchor, and it hands child anchors to each request and a parent anchor to the
         * config service in SetEventTransportsOperation.
         */
        private final TraceStream isTrs = Trace.newStream(EventTransportRpcService.class);
        /**
         * The single task whose TaskFunc does all dispatch. Its alertable is subscribed to the
         * queue, and its signalable to the backend selection and to every acquire and set future.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;
        private final BackendSelectionService fixBackendSelectionService;
        /**
         * One random token for the whole life of Imp. Every acquire, set and release below uses it
         * on whichever backend is involved, so all clients of this service act under the same
         * exclusive-access identity.
         */
        private final ExclusiveAccessToken fixToken = ExclusiveAccessToken.newRandomInstance();
        /**
         * The only reassigned field besides the op state. It starts as the selection at
         * construction, is swapped in TaskFunc.run when the selection changes, and is read by the
         * five config handlers.
         */
        private Backend<?, ?> intBackend;
        /**
         * Shared queue onto which the registrar places requests for all seven functions. The task
         * drains it completely on each pass.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * Holds the acquire and set operations. processAll at the end of each task pass calls
         * their process methods.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

        private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, 
                    UserManagement userManagement,
                    BackendsService backendsService,
                    BackendSelectionService backendSelectionService,
                    PbOptional<TraceAnchorFactory> anchorFactory)
        {
            super(SORT);
            
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            // A present factory anchors the trace stream immediately. Otherwise the stream stays
            // unanchored until completeAnchor is called.
            if(anchorFactory.isPresent())
            {
                anchorFactory.get().createAndComplete(this.isTrs);
            }
            // The registrar is retained before the first addFunction, because onRelease needs it
            // to remove exactly these seven functions again.
            this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            this.fixRpcFunctionRegistrar.addFunction(GET_EVENT_TRANSPORT_CONFIG_FUNCTION, this.intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(SET_EVENT_TRANSPORT_CONFIG_FUNCTION, this.intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(GET_EVENT_TRANSPORT_EMAIL_LOOKUP_TABLE, this.intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(ANYNODEFE_MONITOR_GET_EVENT_MESSAGES, this.intRequestQueue);
            // The probe is the one function registered with an explicit duration. The other six
            // use the registrar's default.
            this.fixRpcFunctionRegistrar.addFunction(ANYNODEFE_PROBE_EVENT_TRANSPORT, this.intRequestQueue, PbDefaultable.of(PbDuration.valueOf(60000)));
            this.fixRpcFunctionRegistrar.addFunction(ACQUIRE_EXCLUSIVE_EVENT_TRANSPORT_CONFIG_ACCESS_FUNCTION, this.intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(RELEASE_EXCLUSIVE_EVENT_TRANSPORT_CONFIG_ACCESS_FUNCTION, this.intRequestQueue);
            this.fixUserManagement = References.retain(userManagement);
            this.fixBackendsService = References.retain(backendsService);
            this.fixBackendSelectionService = References.retain(backendSelectionService);
            // getBackend hands out a reference that is kept in intBackend rather than released. It
            // is given up later through References.copy on a switch or through cleanup in
            // onRelease.
            this.intBackend = this.fixBackendSelectionService.getBackend();
        }
        
        /*******************************************************************************
         * api
         *******************************************************************************/
        
        public void completeAnchor(TraceAnchorFactory anchorFactory)
        {
            // The argument is checked before the monitor is taken, so a null factory fails without
            // locking.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized(isMonitor)
            {
                checkReleased();
                anchorFactory.createAndComplete(this.isTrs);
            }
        }
        
        /**
         * Called only by the outer service's onRelease in this code. It halts the task under the
         * monitor, so it cannot cut into a running dispatch pass.
         */
        public void halt()
        {
            synchronized(isMonitor)
            {
                checkReleased();
                this.isTask.halt();
                this.isTrs.append(getClass(), "halt", "Task halt.");
            }
        }
        
        /*******************************************************************************
         * referencecounting
         *******************************************************************************/
        
        @Override
        protected void onRelease()
        {
            synchronized(isMonitor)
            {
                this.isTrs.append(getClass(), "onRelease", "Release");
                // Exclusive access held through fixToken is released first, while intBackend is
                // still referenced, because the backend reference is dropped further down.
                this.intBackend.anynodemonConfigService().releaseEventTransportsExclusiveAccess(this.fixToken);
                // Removes the same seven functions the constructor added, in the same order.
                this.fixRpcFunctionRegistrar.removeFunction(GET_EVENT_TRANSPORT_CONFIG_FUNCTION);
                this.fixRpcFunctionRegistrar.removeFunction(SET_EVENT_TRANSPORT_CONFIG_FUNCTION);
                this.fixRpcFunctionRegistrar.removeFunction(GET_EVENT_TRANSPORT_EMAIL_LOOKUP_TABLE);
                this.fixRpcFunctionRegistrar.removeFunction(ANYNODEFE_MONITOR_GET_EVENT_MESSAGES);
                this.fixRpcFunctionRegistrar.removeFunction(ANYNODEFE_PROBE_EVENT_TRANSPORT);
                this.fixRpcFunctionRegistrar.removeFunction(ACQUIRE_EXCLUSIVE_EVENT_TRANSPORT_CONFIG_ACCESS_FUNCTION);
                this.fixRpcFunctionRegistrar.removeFunction(RELEASE_EXCLUSIVE_EVENT_TRANSPORT_CONFIG_ACCESS_FUNCTION);
                // The task is unsubscribed from the queue before the queue itself is cleaned up
                // below.
                this.intRequestQueue.removeCanPollAlertable(this.isTask.asAlertable());
                
                // Each reference retained or obtained in the constructor is dropped only after it
                // has been used above. isTrs is dropped last, so every earlier step can still
                // trace.
                References.cleanup(this.fixRpcFunctionRegistrar);
                References.cleanup(this.fixUserManagement);
                References.cleanup(this.fixBackendsService);
                References.cleanup(this.fixBackendSelectionService);
                References.cleanup(this.intRequestQueue);
                References.cleanup(this.intPendingOperations);
                References.cleanup(this.intBackend);
                References.cleanup(this.isTrs);
            }
        }
        
        /*******************************************************************************
         * implementation
         *******************************************************************************/
        
        private void start()
        {
            // The closure is set before the task is subscribed to the queue, so the task is fully
            // set up by the time the first request can wake it.
            this.isTask.setClosure(this);
            this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
        }
        
        /*******************************************************************************
         * task function
         *******************************************************************************/
        
        private final class TaskFunc implements Task.TaskFunction
        {
            /**
             * Entry point of every wake-up, whether it comes from the queue, the backend selection
             * or a pending future. Each pass works the same way regardless of which source woke
             * it.
             */
            @Override
            public void run(Task task)
            {
                // Everything below runs under the Imp monitor, so backend switching, request
                // dispatch and pending-operation processing never interleave with onRelease or
                // with each other.
                synchronized(Imp.this.isMonitor)
                {
                    // A wake-up that arrives after Imp has been released is stopped by this guard
                    // before any backend or queue is touched.
                    Imp.this.checkReleased();
                    
                    // Change Backend
                    Imp.this.fixBackendSelectionService.addValueUpdatedSignalable(Imp.this.isTask.asSignalable());
                    // The selection signal is re-armed just before the value is read. A change
                    // made after this read therefore still wakes the task for another pass.
                    Backend<?, ?> newBackend = Imp.this.fixBackendSelectionService.getBackend();
                    try
                    {
                        // Exclusive access is bound to the old backend's config service through
                        // fixToken; it is released there before the switch, because afterwards
                        // nothing would release it on the old backend.
                        if(!newBackend.equals(Imp.this.intBackend))
                        {
                            Imp.this.intBackend.anynodemonConfigService().releaseEventTransportsExclusiveAccess(Imp.this.fixToken);
                            // References.copy swaps the held backend, while the reference obtained
                            // from getBackend is dropped in the finally below, whether or not a
                            // switch happened.
                            Imp.this.intBackend = References.copy(Imp.this.intBackend, newBackend);
                        }
                    }
                    finally
                    {
                        // getBackend hands out its own reference, which must be dropped even when
                        // the backend did not change or the release above throws.
                        References.cleanup(newBackend);
                    }
                    
                    // Drains the queue completely on each wake-up; an empty poll ends the loop.
                    while(true)
                    {
                        PbOptional<RpcRequest> request = Imp.this.intRequestQueue.poll();
                        try
                        {
                            if(!request.isPresent())
                            {
                                break;
                            }
                            
                            // Each request's trace is anchored under this service's stream before
                            // its handler runs, so handler traces on request.traceStream nest
                            // beneath it.
                            request.get().completeAnchor(Imp.this.isTrs.childAnchorFactory());
                            // The first five branches call TaskFunc methods that use intBackend.
                            // The last two call Imp methods that look up the selected backend for
                            // themselves.
                            if(request.get().getFunction().equals(GET_EVENT_TRANSPORT_CONFIG_FUNCTION))
                            {
                                processGetEventTransports(request.get());
                            }
                            else if(request.get().getFunction().equals(SET_EVENT_TRANSPORT_CONFIG_FUNCTION))
                            {
                                processSetEventTransports(request.get());
                            }
                            else if(request.get().getFunction().equals(ACQUIRE_EXCLUSIVE_EVENT_TRANSPORT_CONFIG_ACCESS_FUNCTION))
                            {
                                processAcquireExclusiveEventTransportConfigAccess(request.get());
                            }
                            else if(request.get().getFunction().equals(RELEASE_EXCLUSIVE_EVENT_TRANSPORT_CONFIG_ACCESS_FUNCTION))
                            {
                                processReleaseExclusiveEventTransportConfigAccess(request.get());
                            }
                            else if(request.get().getFunction().equals(GET_EVENT_TRANSPORT_EMAIL_LOOKUP_TABLE))
                            {
                                processGetEventTransportEmailLookupTable(request.get());
                            }
                            else if(request.get().getFunction().equals(ANYNODEFE_PROBE_EVENT_TRANSPORT))
                            {
                                Imp.this.processProbeEventTransport(request.get());
                            }
                            else if(request.get().getFunction().equals(ANYNODEFE_MONITOR_GET_EVENT_MESSAGES))
                            {
                                Imp.this.processGetEventMessages(request.get());
                            }
                            else
                            {
                                // A function with no handler is still answered with a server
                                // error, so the caller is not left waiting.
                                Imp.this.isTrs.setNotable();
                                Imp.this.isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
                                request.get().completeWithInternalServerError();
                            }
                        }
                        finally
                        {
                            // Every polled request is released here, including the empty one that
                            // ends the loop and requests whose handler returned early or left
                            // completion to a pending operation that retained it.
                            References.cleanup(request);
                        }
                    }
                    
                    // The can-poll alertable is re-armed only after the queue has been drained, so
                    // the task is woken again once a new request arrives.
                    Imp.this.intRequestQueue.addCanPollAlertable(Imp.this.isTask.asAlertable());
                    
                    // Pending operations run after dispatch, so operations added in this pass get
                    // their first check at once; their futures signal the task when they end, and
                    // that brings the code back here.
                    Imp.this.intPendingOperations.processAll();
                }
            }
            
            /**
             * Collects the addresses known from user accounts and from the SMTP event transports;
             * needs user-interface access and read-write monitoring rights.
             */
            private void processGetEventTransportEmailLookupTable(RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");
                // The user is looked up from the request's initiating user, and the permission
                // check sits in a try so the lookup result is released on every path.
                PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    Permissions permissions = User.getPermissions(user);
                    // Both conditions have to hold. includes is used here, whereas
                    // processGetEventMessages and processProbeEventTransport compare the
                    // user-interface privilege with ==.
                    if(!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                    || !permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendFmt(getClass(), 
                                                 "processGetEventTransportEmailLookupTable", 
                                                 "User has no permission to read email addresses. User: %s",
                                                 User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to read email addresses."));
                        return;
                    }
                }
                finally
                {
                    // The user reference is released on every path, including the early return
                    // after a refused permission.
                    References.cleanup(user);
                }

                // All users
                EmailAddressSet.Builder emailLookupValueBuilder = EmailAddressSet.Builder.newInstance();
                Imp.this.isTrs.append(getClass(), "processGetEventTransportEmailLookupTable", "Reading available email addresses.");
                // Every configured user whose account has an email address contributes it. Users
                // without one are skipped.
                CustomUserTable userTable = Imp.this.fixUserManagement.getOptions().getUsers();
                for(CustomUserOptions userOptions : userTable)
                {
                    PbOptional<PbEmailAddress> email = userOptions.getAccount().getEmailAddress();
                    if(email.isPresent())
                    {
                        emailLookupValueBuilder.add(email.get());
                    }
                }
                
                // event transports
                PbOptional<EventTransportTableSystemData> anynodeEventTransports = Imp.this.intBackend.anynodemonConfigService().getEventTransports();
                // When the transport table is missing, the call still succeeds with the user
                // addresses alone; only the trace marks the gap.
                if(!anynodeEventTransports.isPresent())
                {
                    Imp.this.isTrs.setNotable();
                    Imp.this.isTrs.append(getClass(), "processGetEventTransports", "The anynode service Event Transport Options are not available.");
                }
                else
                {
                    // Example: two users with addresses plus one SMTP transport that has a from
                    // address and two to addresses give up to five additions to the builder. A
                    // non-SMTP transport adds nothing.
                    for(EventTransportOptions evOptions : anynodeEventTransports.get().getData())
                    {
                        // Only SMTP transports carry from and to addresses; other transport types
                        // are skipped.
                        if(!evOptions.getTransportType().equals(EventTransportType.SMTP))
                        {
                            continue;
                        }
                        // Addresses that EmailAddress.fromString cannot parse come back empty and
                        // are left out instead of failing the request.
                        PbOptional<PbEmailAddress> fromAddress = PbEmailAddress.fromString(evOptions.getFromAddress().getEmailAddress());
                        if(fromAddress.isPresent())
                        {
                            emailLookupValueBuilder.add(fromAddress.get());
                        }
                        
                        for(SmtpAddressOptions address : evOptions.getToAddressCollection())
                        {
                            PbOptional<PbEmailAddress> toAddress = PbEmailAddress.fromString(address.getEmailAddress());
                            if(toAddress.isPresent())
                            {
                                emailLookupValueBuilder.add(toAddress.get());
                            }
                        }
                    }
                }
                
                // The count is taken from the builder before build and is written only to the
                // trace.
                Imp.this.isTrs.append(getClass(), "processGetEventTransportEmailLookupTable", "found " + emailLookupValueBuilder.size() + " email addresses");
                // The built set is stored and sent as the response payload. The call succeeds even
                // when only user addresses were found.
                request.complete(emailLookupValueBuilder.build().store());
            }
            
            /**
             * The request is completed later by AcquireExclusiveAccessOperation, once the
             * backend's acquire future ends.
             */
            private void processAcquireExclusiveEventTransportConfigAccess(RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");
                // Same permission pattern as the lookup table: user-interface access plus
                // read-write monitoring access, with the user released in the finally.
                PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    Permissions permissions = User.getPermissions(user);
                    if(!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                    || !permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendFmt(getClass(), 
                                                 "processAcquireExclusiveEventTransportConfigAccess", 
                                                 "User has no permission to acquire exclusive event transport configuration access. User: %s",
                                                 User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission acquire exclusive event transport configuration access."));
                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }
                // The operation is built with the backend that is current at this moment; a later
                // backend switch does not move it.
                AcquireExclusiveAccessOperation operation = new AcquireExclusiveAccessOperation(Imp.this, PbOptional.of(request), Imp.this.intBackend);
                try
                {
                    // The pending list keeps its own reference; the local one is dropped in the
                    // finally below, so the list ends up as the only owner.
                    Imp.this.intPendingOperations.add(operation);
                }
                finally
                {
                    References.cleanup(operation);
                }
            }
            
            /**
             * Releases the shared fixToken on the current backend and completes at once, without
             * waiting for the backend to confirm.
             */
            private void processReleaseExclusiveEventTransportConfigAccess(RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");
                PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    Permissions permissions = User.getPermissions(user);
                    if(!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                    || !permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendFmt(getClass(), 
                                                 "processAcquireExclusiveEventTransportConfigAccess", 
                                                 "User has no permission to release exclusive event transport configuration access. User: %s",
                                                 User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission release exclusive event transport configuration access."));
                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }
                // The trace calls the release done before the call on the next line is made.
                Imp.this.isTrs.appendFmt(getClass(), "processReleaseExclusiveEventTransportConfigAccess", "Releasing exclusive event transport configuration access done. Token: %s", Imp.this.fixToken);
                // Because fixToken is shared, this release drops access taken by any earlier
                // acquire through this service, on whichever backend is current now.
                Imp.this.intBackend.anynodemonConfigService().releaseEventTransportsExclusiveAccess(Imp.this.fixToken);
                // The request is answered with no payload and without waiting for the backend.
                request.complete();
            }
            
            /**
             * Reading needs read access in both configuration mode and monitoring mode, on top of
             * user-interface access.
             */
            private void processGetEventTransports(RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");
                PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    Permissions permissions = User.getPermissions(user);
                    // Reading needs three grants: user-interface access, plus read access in both
                    // configuration and monitoring mode.
                    if(!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                    || !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS)
                    || !permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_ACCESS))
                    {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendFmt(getClass(), 
                                                 "processGetEventTransports", 
                                                 "User has no permission to get the Event Transport Options. User: %s",
                                                 User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the Event Transport Options."));
                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }
                
                // Refreshing the session is done only after the permission check has passed.
                request.sessionOrCreateSession().refresh();
                
                // The table is read from the config service of intBackend, the backend followed by
                // the latest switch in TaskFunc.run.
                PbOptional<EventTransportTableSystemData> anynodeEventTransports = Imp.this.intBackend.anynodemonConfigService().getEventTransports();
                if(!anynodeEventTransports.isPresent())
                {
                    Imp.this.isTrs.setNotable();
                    Imp.this.isTrs.append(getClass(), "processGetEventTransports", "The anynode service Event Transport Options are not available.");
                    // Answered with a reason error here, whereas the lookup table handler still
                    // succeeds when the table is missing.
                    request.completeWithError(AnynodefeReasonRpcException.newInstance("The anynode service Event Transport Options are not available."));
                    return;
                }
                
                // The table is returned straight from the backend's current copy, with no
                // exclusive access taken.
                request.complete(anynodeEventTransports.get().store(false, true));
            }
            
            /**
             * Writing needs read-write access in both configuration mode and monitoring mode; the
             * write itself happens in SetEventTransportsOperation.
             */
            private void processSetEventTransports(RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");
                PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    Permissions permissions = User.getPermissions(user);
                    if(!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                    || !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                    || !permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendFmt(getClass(), 
                                                 "processSetEventTransports", 
                                                 "User has no permission to set the Event Transport Options. User: %s",
                                                 User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to set the Event Transport Options."));
                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }
                
                // As in processGetEventTransports, the session is refreshed only once the
                // permission check has passed.
                request.sessionOrCreateSession().refresh();
                
                // Declared outside the try so the restored table can still be used after the catch
                // has returned.
                EventTransportTableSystemData recordsSystemData;
                try
                {
                    // A payload that cannot be restored is answered with a bad-request error
                    // before anything is sent to the backend.
                    recordsSystemData = EventTransportTableSystemData.restore(request.getPayload());
                }
                catch(PbRestorationException e)
                {
                    Imp.this.isTrs.setNotable();
                    Imp.this.isTrs.appendBuffer(getClass(), "processSetEventTransports", "Invalid payload.", e, false);
                    // Only PbRestorationException is turned into a bad request. The payload is
                    // restored before any backend call is made.
                    request.completeWithBadRequest();
                    return;
                }
                
                // A missing current table is taken as a sign the backend cannot take a new one, so
                // the write is refused before exclusive access is asked for.
                if(!Imp.this.intBackend.anynodemonConfigService().getEventTransports().isPresent())
                {
                    Imp.this.isTrs.setNotable();
                    Imp.this.isTrs.append(getClass(), "processSetEventTransports", "The anynode service Event Transport Options cannot be set.");
                    request.completeWithError(AnynodefeReasonRpcException.newInstance("The anynode service Event Transport Options cannot be set."));
                    return;
                }
                
                // Built with the current intBackend and the restored table. As with the acquire
                // operation, the pending list becomes the owner once the local reference is
                // dropped in the finally below.
                SetEventTransportsOperation operation = new SetEventTransportsOperation(Imp.this, request, Imp.this.intBackend, recordsSystemData);
                try
                { 
                    Imp.this.intPendingOperations.add(operation);
                }
                finally
                {
                    References.cleanup(operation);
                }
            }
        }
        
        /*******************************************************************************
         * AcquireExclusiveAccessOperation
         *******************************************************************************/
        
        private static final class AcquireExclusiveAccessOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
        {
            /**
             * Sort used for this pending operation's reference counting.
             */
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AcquireExclusiveAccessOperation.class);
            
            /*******************************************************************************
             * construction / destruction
             *******************************************************************************/
            
            private final Imp fixClosure;
            /**
             * Kept as an optional so the operation can also run with no request to answer. The
             * only caller here passes a present request.
             */
            private final PbOptional<RpcRequest> fixRequest;
            /**
             * Future of the backend acquire, started in the constructor. process inspects it and
             * onRelease detaches from it.
             */
            private PbFutureResult<PbOptional<Void>, PbException> intInnerResult;
            /**
             * Set once the outcome has been handled, on success or failure. After that process
             * returns true at once.
             */
            private boolean intEnd;
            
            /**
             * Starts the acquire immediately, against the backend passed in, with fixToken,
             * enforce set to true and standard priority.
             */
            public AcquireExclusiveAccessOperation(Imp closure,
                                                   PbOptional<RpcRequest> request,
                                                   Backend<?, ?> backend)
            {
                super(SORT);
                
                PbArguments.checkNotNull(closure, "closure");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(backend, "backend");
                this.fixClosure = closure;
                // The request is retained so onRelease can still answer it if the operation is
                // dropped before the acquire future ends.
                this.fixRequest = References.retain(request);
                // enforce and priority are fixed local values, appearing only in the trace line
                // and the acquire call. SetEventTransportsOperation passes the same two values for
                // its own acquire.
                boolean enforce = true;
                ExclusiveAccessPriority priority = ExclusiveAccessPriority.STANDARD;
                this.fixClosure.isTrs.appendFmt(getClass(), "", "Acquiring exclusive event transport configuration access... Token: %s, Enforce: %b, Priority: %s", this.fixClosure.fixToken, enforce, priority);
                // The future is stored before the signalable is added on the next line, so process
                // can already read it if the future ends very early.
                this.intInnerResult = backend.anynodemonConfigService().acquireEventTransportsExclusiveAccess(this.fixClosure.fixToken, enforce, priority);
                // The end of the future wakes the Imp task, and that task calls process through
                // the pending list.
                this.intInnerResult.addEndSignalable(this.fixClosure.isTask.asSignalable());
            }
            
            /*******************************************************************************
             * implementation
             *******************************************************************************/
            
            @Override
            public final boolean process()
            {
                // Returns false while the acquire future is still running. It returns true once
                // the request has been answered with success or an error, or when it was already
                // handled before.
                synchronized(isMonitor)
                {
                    checkReleased();
                    // intEnd keeps a second call from answering the request twice.
                    if(this.intEnd)
                    {
                        return true;
                    }
                    if(!this.intInnerResult.isEnd())
                    {
                        return false;
                    }
                    try
                    {
                        // Only success or failure matters here. The value returned by get is
                        // ignored, and a PbException it throws selects the error branch.
                        this.intInnerResult.get();
                    }
                    catch(PbException e)
                    {
                        this.fixClosure.isTrs.setNotable();
                        this.fixClosure.isTrs.appendBuffer(getClass(), "process", "Acquiring exclusive event transport configuration access failed.", e, false);
                        if(this.fixRequest.isPresent())
                        {
                            // Any failure of the acquire is reported as the access being held by
                            // someone else.
                            this.fixRequest.get().completeWithError(AnynodefeReasonRpcException.newInstance("Acquiring exclusive event transport configuration access failed. Someone else is owning it."));
                        }
                        // The end flag is set on the failure path too, so a later call does not
                        // report the acquire again.
                        this.intEnd = true;
                        return true;
                    }
                    this.fixClosure.isTrs.append(getClass(), "process", "Acquiring exclusive event transport configuration access successful.");
                    if(this.fixRequest.isPresent())
                    {
                        // Success is answered with no payload. The exclusive access stays held
                        // under fixToken until a release call or a backend switch.
                        this.fixRequest.get().complete();
                    }
                    this.intEnd = true;
                    return true;
                }
            }
            
            /*******************************************************************************
             * referencecounting
             *******************************************************************************/
            
            @Override
            protected void onRelease()
            {
                // Detaches from the future so a late end does not wake a task whose operation is
                // gone.
                this.intInnerResult.removeEndSignalable(this.fixClosure.isTask.asSignalable());
                // A request still open at release time, for example on shutdown, is answered with
                // service-unavailable instead of being left hanging.
                if(this.fixRequest.isPresent() && !this.fixRequest.get().isCompleted())
                {
                    // Service-unavailable is sent only when the request is present and not yet
                    // completed, so one that was already answered is left as it is.
                    this.fixRequest.get().completeWithServiceUnavailable();
                }
                // Drops the request reference retained in the constructor, after any final answer
                // above.
                References.cleanup(this.fixRequest);
            }
        }
        
        /*******************************************************************************
         * SetEventTransportsOperation
         *******************************************************************************/

        private static final class SetEventTransportsOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
        {
            /**
             * Sort used for this pending operation's reference counting.
             */
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SetEventTransportsOperation.class);
            
            /*******************************************************************************
             * construction / destruction
             *******************************************************************************/
            
            private final Imp fixClosure;
            /**
             * Retained in the constructor and released in onRelease. Its completed state is what
             * process checks first to decide whether anything is left to do.
             */
            private final RpcRequest fixRequest;
            /**
             * Retained here so the set and the release go to the same backend as the acquire, even
             * if intBackend is switched in the meantime.
             */
            private final Backend<?, ?> fixBackend;
            private final EventTransportTableSystemData fixRecordsSystemData;
            /**
             * The acquire future, started in the constructor and never replaced. It is read only
             * until intExclusiveAccess becomes true.
             */
            private final PbFutureResult<PbOptional<Void>, PbException> fixAcquireAnynodeExclusiveAccess;
            /**
             * Becomes true after the acquire succeeds, so later calls to process skip straight to
             * the set step.
             */
            private boolean intExclusiveAccess;
            /**
             * Stays null until the set has been sent. A non-null value marks that the set step has
             * started and must only be awaited from then on.
             */
            private PbFutureResult<EventTransportTableSystemData, PbException> intSetAnynodeEventTransportResult;
            
            public SetEventTransportsOperation(Imp closure, 
                                               RpcRequest request, 
                                               Backend<?, ?> backend, 
                                               EventTransportTableSystemData RecordsSystemData)
            {
                super(SORT);
                
                PbArguments.checkNotNull(closure, "closure");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(backend, "backend");
                // The parameter name begins with a capital letter, and the checkNotNull label
                // repeats it exactly.
                PbArguments.checkNotNull(RecordsSystemData, "RecordsSystemData");
                this.fixClosure = closure;
                this.fixRequest = References.retain(request);
                this.fixBackend = References.retain(backend);
                // The restored table is kept without a retain call, unlike the request and the
                // backend.
                this.fixRecordsSystemData = RecordsSystemData;
                
                // Anchors the config service trace under this service's trace, so backend calls
                // appear as part of it.
                this.fixBackend.anynodemonConfigService().completeAnchor(this.fixClosure.isTrs.parentAnchorFactory());
                // The acquire uses the shared fixToken with enforce true and standard priority,
                // the same values as AcquireExclusiveAccessOperation.
                this.fixClosure.isTrs.append(getClass(), "", "Acquiring exclusive access for anynode service Event Transport Options...");
                // Acquisition starts at once in the constructor, so the first process call may
                // already find it ended.
                this.fixAcquireAnynodeExclusiveAccess = this.fixBackend.anynodemonConfigService().acquireEventTransportsExclusiveAccess(this.fixClosure.fixToken, true, ExclusiveAccessPriority.STANDARD);
                // The end of the acquire wakes the task. processAll in TaskFunc.run then calls
                // process on this operation.
                this.fixAcquireAnynodeExclusiveAccess.addEndSignalable(this.fixClosure.isTask.asSignalable());
            }
            
            /*******************************************************************************
             * implementation
             *******************************************************************************/
            
            @Override
            public boolean process()
            {
                // Steps run in order across calls: wait for the acquire, send the set once, wait
                // for the set, then release and answer. Returning false means waiting for the next
                // signal, and true means the operation is finished.
                synchronized(isMonitor)
                {
                    checkReleased();
                    
                    // Check Completion
                    if(this.fixRequest.isCompleted())
                    {
                        // A request that is already completed ends the operation without any
                        // further backend call.
                        return true;
                    }
                    
                    // Acquire Exclusive Access
                    if(!this.intExclusiveAccess)
                    {
                        if(!this.fixAcquireAnynodeExclusiveAccess.isEnd())
                        {
                            return false;
                        }
                        try
                        {
                            this.fixAcquireAnynodeExclusiveAccess.get();
                        }
                        catch(Exception e)
                        {
                            // Any exception from get, not just PbException, ends the operation
                            // here with a reason error. No set has been sent at this point.
                            String errorMsg = "Acquiring exclusive access for anynode service Event Transport Options failed.";
                            this.fixClosure.isTrs.setNotable();
                            this.fixClosure.isTrs.appendBuffer(getClass(), "process", errorMsg, e, false);
                            this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(errorMsg));
                            return true;
                        }
                        this.fixClosure.isTrs.append(getClass(), "process", "Acquiring exclusive access for anynode service Event Transport Options successful.");
                        // The flag is set only after get returned normally, so a failed acquire
                        // never reaches the set step.
                        this.intExclusiveAccess = true;
                    }
                    
                    // New EventTransportTable
                    EventTransportTable anynodeEventTransports = this.fixRecordsSystemData.getData();
                    
                    // Set Event Transport Options
                    if(this.intSetAnynodeEventTransportResult == null)
                    {
                        // Reached on the first call after the acquire succeeded. Later calls find
                        // the future already set and go straight to the isEnd check.
                        this.fixClosure.isTrs.append(getClass(), "", "Setting the anynode service Event Transport Options...");
                        // The set is tied to fixToken and to the system identifier that came with
                        // the payload.
                        this.intSetAnynodeEventTransportResult = this.fixBackend.anynodemonConfigService().setEventTransports(this.fixClosure.fixToken,
                                                                                                                              this.fixRecordsSystemData.getSystemIdentifier(), 
                                                                                                                              anynodeEventTransports);
                        // The set future wakes the task the same way the acquire future did,
                        // bringing process back to the isEnd check below.
                        this.intSetAnynodeEventTransportResult.addEndSignalable(this.fixClosure.isTask.asSignalable());
                    }
                    if(!this.intSetAnynodeEventTransportResult.isEnd())
                    {
                        return false;
                    }
                    try
                    {
                        // The returned table is ignored. Success is judged only by get not
                        // throwing.
                        this.intSetAnynodeEventTransportResult.get();
                    }
                    catch(XzwoSystemIncompatibleException e)
                    {
                        // Checked before the PbException catch, so an incompatible monitor is
                        // reported with AnynodefeXzwoIncompatibleRpcException instead of the
                        // generic reason error.
                        String errorMsg = "Committing the Event transport configuration failed: anynode monitor is incompatible";
                        this.fixClosure.isTrs.setNotable();
                        this.fixClosure.isTrs.appendBuffer(getClass(), "process", errorMsg, e, false);
                        this.fixRequest.completeWithError(AnynodefeXzwoIncompatibleRpcException.newInstance(errorMsg));
                        return true;
                    }
                    catch(PbException e)
                    {
                        // Every other PbException from the set is answered with a reason error and
                        // ends the operation.
                        String errorMsg = "Setting the anynode service Event Transport Options failed.";
                        this.fixClosure.isTrs.setNotable();
                        this.fixClosure.isTrs.appendBuffer(getClass(), "process", errorMsg, e, false);
                        this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(errorMsg));
                        return true;
                    }
                    
                    // Release Exclusive Access
                    this.fixBackend.anynodemonConfigService().releaseEventTransportsExclusiveAccess(this.fixClosure.fixToken);
                    
                    // Success
                    this.fixClosure.isTrs.append(getClass(), "process", "Setting the anynode service Event Transport Options was successful.");
                    // Answered only after the release on this operation's own backend has been
                    // called.
                    this.fixRequest.complete();
                    return true;
                }
            }
            
            /*******************************************************************************
             * referencecounting
             *******************************************************************************/
            
            @Override
            protected void onRelease()
            {
                // Both futures are detached; the set future only exists if process got as far as
                // sending it.
                this.fixAcquireAnynodeExclusiveAccess.removeEndSignalable(this.fixClosure.isTask.asSignalable());
                // The set future is detached only when it exists, that is, when process got as far
                // as sending the set.
                if(this.intSetAnynodeEventTransportResult != null)
                {
                    this.intSetAnynodeEventTransportResult.removeEndSignalable(this.fixClosure.isTask.asSignalable());
                }
                // Unlike AcquireExclusiveAccessOperation, an open request is not answered here; it
                // is only released.
                References.cleanup(this.fixBackend);
                References.cleanup(this.fixRequest);
            }
        }
        
        /*********************************************************************************** 
         * processGetEventMessages
         ***********************************************************************************/
        
        public void processGetEventMessages(RpcRequest request)
        {
            // Completes asynchronously. The monitor future's end wakes a task created for this
            // request, and that task answers the request, while this method returns right after
            // starting the call.
            PbArguments.checkNotNull(request, "request");
            // The session is refreshed before the permission check, unlike the config handlers.
            request.sessionOrCreateSession().refresh();
            
            // The permission check follows the same try and finally pattern as the config
            // handlers, but it traces on the request's own stream instead of isTrs.
            PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
            try
            {
                Permissions permissions = User.getPermissions(user); 
                // User-interface access has to be exactly ACCESS here, while monitoring mode only
                // has to include read access.
                if(!(permissions.getUserInterface() == AccessPrivilege.ACCESS)                    
                || !permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_ACCESS))
                {
                    request.traceStream().setNotable();
                    request.traceStream().appendFmt(getClass(), "handle", "User has no permission to read the event messages. User: %s", User.getDisplayNameTrs(user));
                    request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to read the event messages."));
                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }
            
            // The backend is looked up by the selection's current value rather than taken from
            // intBackend, and the result is an empty optional when nothing matches.
            PbOptional<? extends Backend<?, ?>> backend = this.fixBackendsService.getBackend(this.fixBackendSelectionService.getValue());
            try
            {
                if(!backend.isPresent())
                {
                    request.traceStream().setNotable();
                    request.traceStream().append(getClass(), "handle", "No backend selected.");
                    // With no selected backend, the answer is a conflict error, not a server
                    // error.
                    request.completeWithConflict();
                    return;
                }
                
                // The payload is restored with no catch for a restore failure here, unlike
                // processSetEventTransports.
                MonitorGetEventMessagesRequestData requestData = MonitorGetEventMessagesRequestData.restore(request.getPayload());

                // The monitor backend reference obtained here is dropped in the finally below.
                MonitorBackend monitorBackend = backend.get().getAnynodemonBackend();
                try
                {
                    PbFutureResult<AnynodeMonitorGetEventMessagesResponseData, ? extends MonitorBackendException> getEventMessagesResult;
                    // The three exclude flags from the client request are copied one for one into
                    // the monitor request.
                    getEventMessagesResult = monitorBackend.getEventMessages(AnynodeMonitorGetEventMessagesRequestData.newInstance(requestData.isExcludeInformation(), requestData.isExcludeWarning(), requestData.isExcludeError()));

                    // A task that belongs to the request completes it once the monitor future
                    // ends; the task halts itself after its one completion.
                    getEventMessagesResult.addEndSignalable(Task.newInstance(request, new Task.TaskFunction()
                    {
                        // Called on each signal of the future. Because it can run before the end,
                        // the isEnd check comes first.
                        @Override
                        public void run(Task task)
                        {
                            PbArguments.checkNotNull(task, "task");
                            // Signals that come before the future has ended are ignored.
                            if(!getEventMessagesResult.isEnd())
                            {
                                return;
                            }
                            try
                            {
                                AnynodeMonitorGetEventMessagesResponseData responseData;
                                try
                                {
                                    // A MonitorBackendException from get selects the error branch.
                                    // Any other result continues to the response.
                                    responseData = getEventMessagesResult.get();
                                }
                                catch(MonitorBackendException e)
                                {
                                    request.traceStream().setNotable();
                                    request.traceStream().appendBuffer(getClass(), "run", "Requesting event messages failed.", e, false);
                                    // Any monitor backend failure is reported to the client as the
                                    // monitor being unavailable.
                                    request.completeWithError(MonitorUnavailableRpcException.newInstance());
                                    return;
                                }
                                
                                // The response is rebuilt in the frontend's own data type,
                                // carrying the message list from the monitor response.
                                request.complete(MonitorGetEventMessagesResponseData.Builder.newInstance()
                                                                                           .setMessages(responseData.getMessages())
                                                                                           .store());
                            }
                            finally
                            {
                                // Halting in the finally also covers the error return, so the task
                                // stops after the one call that finds the future ended.
                                task.halt();
                            }
                        }
                    }).asSignalable());
                }
                finally
                {
                    // Only the local monitor backend reference is dropped here; the future and its
                    // end task go on living after this method returns.
                    References.cleanup(monitorBackend);
                    // Set to null after cleanup so the variable cannot be used once its reference
                    // has been dropped.
                    monitorBackend = null;
                }
            }
            finally
            {
                // The backend reference from getBackend is released on every exit, including the
                // early conflict return.
                if(backend.isPresent())
                {
                    References.cleanup(backend.get());
                    // Replaced with an empty optional so the reference from getBackend is not used
                    // again after cleanup.
                    backend = PbOptional.empty();
                }
            }
        }
        
        /*********************************************************************************** 
         * processProbeEventTransport
         ***********************************************************************************/
        
        public void processProbeEventTransport(RpcRequest request)
        {
            // Like processGetEventMessages, this uses the backend picked by the selection value.
            // It additionally needs an established session, runtime info and config, and each one
            // that is missing gives a conflict.
            PbArguments.checkNotNull(request, "request");
            // The session is refreshed before the permission check, as in processGetEventMessages.
            request.sessionOrCreateSession().refresh();
            
            PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
            try
            {
                Permissions permissions = User.getPermissions(user); 
                // Both checks test for exact equality, so only precisely READ_WRITE_ACCESS passes
                // on monitoring mode.
                if(!(permissions.getUserInterface() == AccessPrivilege.ACCESS)                    
                || !(permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                {
                    // A permission failure is traced on the request's stream and answered with a
                    // no-permission error. The user is still released in the finally.
                    request.traceStream().setNotable();
                    request.traceStream().appendFmt(getClass(), "handle", "User has no permission to probe event transport. User: %s", 
                                                    User.getDisplayNameTrs(user));
                    request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to probe event transport."));
                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }
            
            // Looked up by selection value exactly as in processGetEventMessages, and released in
            // the outer finally on every exit.
            PbOptional<? extends Backend<?, ?>> backend = this.fixBackendsService.getBackend(this.fixBackendSelectionService.getValue());
            try
            {
                if(!backend.isPresent())
                {
                    request.traceStream().setNotable();
                    request.traceStream().append(getClass(), "handle", "No backend selected.");
                    request.completeWithConflict();
                    return;
                }
                
                // The payload is restored with no catch for a restore failure here, unlike
                // processSetEventTransports.
                EvProbeOptions probeOptions = EvProbeOptions.restore(request.getPayload());
                // When the session is empty, the early return below has nothing to release. When
                // it is present, the try further down drops it.
                PbOptional<XzwoSystemSession> anynodemonSession = backend.get().anynodemonSessionEstablisher().getSession();
                // Without an established session the probe cannot be sent, so the answer is a
                // conflict error.
                if(!anynodemonSession.isPresent())
                {
                    request.traceStream().setNotable();
                    request.traceStream().append(getClass(), "handle", "No connection to anynodemon.");
                    request.completeWithConflict();
                    return;
                }
                
                try
                {
                    // Runtime info supplies the computer name and version that are written into
                    // the probe message below.
                    PbOptional<PbRuntimeInfo> runtimeInfo = backend.get().anynodemonConfigService().getRuntimeInfo();
                    if(!runtimeInfo.isPresent())
                    {
                        request.traceStream().setNotable();
                        request.traceStream().append(getClass(), "handle", "RuntimeInfo not present.");
                        request.completeWithConflict();
                        return;
                    }
                    
                    // The config supplies the system identifier, which is written into the message
                    // as text.
                    PbOptional<AnynodemonConfigSystemData> anynodemonConfig = backend.get().anynodemonConfigService().getConfig();
                    if(!anynodemonConfig.isPresent())
                    {
                        request.traceStream().setNotable();
                        request.traceStream().append(getClass(), "handle", "AnynodemonConfig not present.");
                        request.completeWithConflict();
                        return;
                    }
                    
                    // The system name, version and system id overwrite whatever the client put in
                    // the message; with no message, the default instance is used as the base, and
                    // "0.0" stands in for a missing version.
                    EvMessage.Builder messageBuilder = probeOptions.getMessage().orElse(EvMessage.getDefaultInstance())
                                                                   .newBuilder()
                                                                   .setSystemName(runtimeInfo.get().getComputerName())
                                                                   .setVersion(runtimeInfo.get().getVersion().orElse("0.0"))
                                                                   .setSystemId(anynodemonConfig.get().getSystemIdentifier().toString());
                    
                    // Example: a client message with no version, sent on a host whose runtime info
                    // also has no version, goes out with version 0.0, the runtime computer name
                    // and the config's identifier.
                    PbFutureResult<EvResult, PbException> probeRequest;
                    // The probe options are rebuilt with the completed message, and their other
                    // settings pass through unchanged.
                    probeRequest = anynodemonSession.get().ev().probe(probeOptions.newBuilder().setMessage(messageBuilder.build()).build());

                    // As for event messages, a task bound to the request answers it when the probe
                    // future ends, so this method returns before the probe has finished.
                    probeRequest.addEndSignalable(Task.newInstance(request, new Task.TaskFunction()
                    {
                        @Override
                        public void run(Task task)
                        {
                            PbArguments.checkNotNull(task, "task");
                            // Signals that arrive before the probe has ended are ignored, and the
                            // task waits for the next one.
                            if(!probeRequest.isEnd())
                            {
                                return;
                            }
                            try
                            {
                                EvResult responseData;
                                try
                                {
                                    responseData = probeRequest.get();
                                }
                                catch(PbException e)
                                {
                                    request.traceStream().setNotable();
                                    request.traceStream().appendBuffer(getClass(), "run", "Probing event transport failed.", e, false);
                                    // A failed probe is reported as the monitor being unavailable,
                                    // whatever the cause.
                                    request.completeWithError(MonitorUnavailableRpcException.newInstance());
                                    return;
                                }
                                
                                // On success the EvResult is stored as the response payload
                                // without change.
                                request.complete(responseData.store());
                            }
                            finally
                            {
                                // The task is halted in the finally on both the success and the
                                // failure path, so the request is answered once.
                                task.halt();
                            }
                        }
                    }).asSignalable());
                }
                finally
                {
                    // The session reference is released once the probe has been started; the
                    // future and its end task still hold what they need.
                    References.cleanup(anynodemonSession);
                    // Set to null after cleanup so the variable cannot be used once the session
                    // reference has been dropped.
                    anynodemonSession = null;
                }
            }
            finally
            {
                if(backend.isPresent())
                {
                    References.cleanup(backend.get());
                    // Cleared after cleanup, matching processGetEventMessages, so the backend
                    // reference is not touched again.
                    backend = PbOptional.empty();
                }
            }
        }
    }
}
