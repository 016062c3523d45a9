package de.galberex.anfe.tracing;

import com.google.common.collect.ImmutableMap;
import com.google.gwt.core.server.StackTraceDeobfuscator;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.GwtClientException;
import de.galberex.anfe.application.ApplicationUtils;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.anynode.trace.TraceDownloadConnection;
import de.galberex.anfe.backend.anynode.trace.TraceFileEnumeratorService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.common.rpc.CommonTraceExceptionRequestData;
import de.galberex.anfe.config.tracing.TracingControlOptions;
import de.galberex.anfe.config.tracing.TracingFileOptions;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
import de.galberex.anfe.config.tracing.TracingSplitOptions;
import de.galberex.anfe.file_download.IdBasedFileDownloadConnection;
import de.galberex.anfe.file_download.IdBasedFileDownloadRegistration;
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
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectList;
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
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.res.ResDirectoryEntryMap;
import de.galberex.trio.TrioFlag;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reference-counted front for Imp; release halts the task first and then gives up Imp.
 */
public final class TracingRpcService extends BaseReferenceCountedObject
{
    private static final File SYMBOL_MAPS_DIRECTORY = new File(ApplicationUtils.getInstallationDirectory(), "webapp/WEB-INF/deploy/app/symbolMaps");
    
    
    /**
     * Sort of the holder object. Imp and each of the four operation classes define their own sort
     * under the same module, so each kind of reference-counted object is counted apart from the
     * others.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, TracingRpcService.class);
    
    
    /**
     * All functions use the default timeout; this map lists the same functions that Imp registers.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
    /**
     * The strings are the function names that clients call. Each constant appears in four places:
     * RPC_FUNCTIONS, Imp's addFunction calls, Imp's removeFunction calls and the task's dispatch
     * chain. A new function must be added to all four. If it is registered but not dispatched, it
     * reaches the internal server error branch. If it is listed but not registered, its requests
     * never reach the queue.
     */
    private static final RpcFunction GET_TRACING_OPTIONS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_TRACING_OPTIONS");
    private static final RpcFunction SET_TRACING_OPTIONS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_SET_TRACING_OPTIONS");
    private static final RpcFunction TRACE_DOWNLOAD_FUNCTION = RpcFunction.newInstance("ANYNODEFE_TRACE_DOWNLOAD");
    private static final RpcFunction GET_TRACE_DOWNLOAD_AVAILABLE = RpcFunction.newInstance("ANYNODEFE_GET_TRACE_DOWNLOAD_AVAILABLE");
    private static final RpcFunction FRONTEND_TRACE_EXCEPTION_FUNCTION = RpcFunction.newInstance("ANYNODEFE_COMMON_TRACE_EXCEPTION");
    private static final RpcFunction GET_TRACE_FILES_SIZE = RpcFunction.newInstance("ANYNODEFE_GET_TRACE_FILES_SIZE");
    
    
    static
    {
        // A mutable map is filled first and then copied, so the public RPC_FUNCTIONS cannot be
        // changed by callers after class initialization. Putting the same function twice would
        // only overwrite its entry, leaving six entries for the six constants.
        HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        
        rpcFunctionsBuilder.put(GET_TRACING_OPTIONS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(SET_TRACING_OPTIONS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(TRACE_DOWNLOAD_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_TRACE_DOWNLOAD_AVAILABLE, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(FRONTEND_TRACE_EXCEPTION_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_TRACE_FILES_SIZE, PbDefaultable.getDefault());
        
        // ImmutableMap.copyOf keeps the iteration order of its source. The order of RPC_FUNCTIONS
        // therefore follows the HashMap and not the order of the puts above, and nothing that
        // reads the map should rely on a particular order.
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }
    
    
    /**
     * Only forwards to the private constructor. By the time it returns, Imp's task is attached to
     * the request queue, so requests that are already queued may be handled right away on the
     * task.
     */
    public static TracingRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendSelectionService backendSelectionService, IdBasedFileDownloadRegistration traceDownloadRegistration, AnynodefeTracingService anynodefeTracingService, TraceDownloadDataAvailableService traceDownloadDataAvailableService, TraceAnchorFactory anchorFactory)
    {
        return new TracingRpcService(rpcFunctionRegistrar, userManagement, backendSelectionService, traceDownloadRegistration, anynodefeTracingService, traceDownloadDataAvailableService, anchorFactory);
    }
    
    /**
     * The holder's only state. All request handling, the queue and the pending work live in Imp,
     * and the holder gives up this reference only in onRelease.
     */
    private final Imp imp;
    
    private TracingRpcService(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendSelectionService backendSelectionService, IdBasedFileDownloadRegistration traceDownloadRegistration, AnynodefeTracingService anynodefeTracingService, TraceDownloadDataAvailableService traceDownloadDataAvailableService, TraceAnchorFactory anchorFactory)
    {
        super(SORT);
        
        // Imp anchors its trace stream and registers the functions during construction. Any null
        // argument makes Imp's checks throw, and the exception then leaves this constructor after
        // super(SORT) has already run.
        this.imp = new Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, traceDownloadRegistration, anynodefeTracingService, traceDownloadDataAvailableService, anchorFactory);
        // start() runs after the constructor so the queue never wakes a task whose closure is not
        // yet set.
        this.imp.start();
    }
    
    /**
     * Passes a further anchor factory on to Imp, which completes its trace stream under it. The
     * argument is null-checked only inside Imp, after the holder's own released check.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
        // The outer monitor guards against a call racing with release; Imp checks its own state
        // again.
        synchronized(isMonitor)
        {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }
    
    @Override
    protected void onRelease()
    {
        // halt() is called before cleanup so that no task run starts while Imp gives up its
        // references.
        imp.halt();
        // The holder gives up its reference to Imp only after the halt. Imp's own onRelease, which
        // unregisters the functions and cleans up the queue, services and pending operations, is
        // the release hook of that object.
        References.cleanup(imp);
    }
    
    
    /**
     * Handles all six functions on one task: requests are polled from one queue and handled either
     * at once or as pending operations driven by backend signals.
     */
    static final class Imp extends BaseReferenceCountedObject
    {
        /**
         * Imp's own sort. It is separate from the holder's, so a leaked Imp can be told apart from
         * a leaked holder.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
        
        
        /**
         * Builds the flag part of the event log text. The high-volume phrase is always appended
         * first, so the result is never empty and every later item is preceded by ", "; unknown
         * flags are appended by name in iteration order.
         */
        public static String toEventLogInfo(PbFlagSet<TrioFlag> flags)
        {
            // A null flag set is rejected before anything is built, so the three operations never
            // log a partial description.
            PbArguments.checkNotNull(flags, "flags");
            
            // Worked example: flags holding IGNORE_HIGH_VOLUME_MESSAGES and MARKED plus one
            // unknown flag named x give "No High-Volume Messages, Marked Trace Data only, x". An
            // empty set gives only "High-Volume Messages with Data".
            StringBuilder resultBuilder = new StringBuilder();
            
            
            if(flags.getKnownFlags().contains(TrioFlag.IGNORE_HIGH_VOLUME_MESSAGES))
            {
                resultBuilder.append("No High-Volume Messages");
            }
            else
            {
                resultBuilder.append("High-Volume Messages with Data");
            }
            
            // MARKED adds its phrase after the high-volume phrase and before any unknown names, so
            // the order of the text is fixed and does not depend on the set's order of known
            // flags.
            if(flags.getKnownFlags().contains(TrioFlag.MARKED))
            {
                if(resultBuilder.length()>0)
                {
                    resultBuilder.append(", ");
                }
                
                resultBuilder.append("Marked Trace Data only");
            }
            
            if(!flags.getUnknownFlags().isEmpty())
            {
                for(String unknownFlag : flags.getUnknownFlags())
                {
                    if(resultBuilder.length()>0)
                    {
                        resultBuilder.append(", ");
                    }
                    
                    resultBuilder.append(unknownFlag);
                }
            }
            
            return resultBuilder.toString();
        }
        
        
        // GWT stack trace deobfuscator
        private final StackTraceDeobfuscator deobfuscator = StackTraceDeobfuscator.fromFileSystem(SYMBOL_MAPS_DIRECTORY.toString());
        
        /**
         * Imp's main stream. It is anchored in the constructor and again in completeAnchor, serves
         * as the parent of each request's trace, and is shared with every operation, which writes
         * its progress and failures to it through fixClosure.
         */
        private final TraceStream isTrs = Trace.newStream(TracingRpcService.class);
        private final TraceStream clientExceptionsTrs = Trace.newStream("GWT_CLIENT_EXCEPTIONS");
        /**
         * The task runs TaskFunc. It is woken by the request queue and by the signalables that the
         * operations and event services attach, and every pass of it runs under Imp's monitor.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());
        /**
         * Kept for onRelease, which removes the same six functions through it before the reference
         * is cleaned up.
         */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        /**
         * Asked for the selected backend anew by each handler that needs one. Each handler cleans
         * up the returned backend in a finally block, and operations retain their own reference.
         */
        private final BackendSelectionService fixBackendSelectionService;
        /**
         * Used by TraceDownloadOperation through fixClosure, which asks it for one new download
         * connection for each started download.
         */
        private final IdBasedFileDownloadRegistration fixTraceDownloadRegistration;
        /**
         * Read only by processGetTraceDownloadAvailable, which asks it for one availability value
         * per target.
         */
        private final TraceDownloadDataAvailableService fixTraceDownloadDataAvailableService;
        /**
         * Source of the FRONTEND target's options for the read, set and download handlers. The set
         * handler also replaces its options in place.
         */
        private final AnynodefeTracingService intAnynodefeTracingService;
        /**
         * The one queue that all six functions are registered with. The task polls it until it is
         * empty and registers on it again at the end of each pass.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * Holds the set-options and download operations. processAll runs on every task pass, and
         * an operation stays in the list until its process() returns true.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();
        /**
         * The download event services that are still active. TraceDownloadOperation adds one per
         * started download, and processTraceDownloadEventServices removes each one that reports
         * its end.
         */
        private final ReferenceCountedObjectList.Builder<TraceDownloadEventService> intTraceDownloadEventServices = ReferenceCountedObjectList.Builder.newInstance();
        
        private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendSelectionService backendSelectionService, IdBasedFileDownloadRegistration traceDownloadRegistration, AnynodefeTracingService anynodefeTracingService, TraceDownloadDataAvailableService traceDownloadDataAvailableService, TraceAnchorFactory anchorFactory)
        {
            super(SORT);
            
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(anynodefeTracingService, "anynodefeTracingService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            
            // The trace stream is anchored before any function is registered, so the first
            // requests already trace under it.
            anchorFactory.createAndComplete(isTrs);
            
            // Functions are added here but the task starts listening to the queue only in start(),
            // after construction.
            this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            this.fixRpcFunctionRegistrar.addFunction(GET_TRACING_OPTIONS_FUNCTION, intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(SET_TRACING_OPTIONS_FUNCTION, intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(TRACE_DOWNLOAD_FUNCTION, intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(GET_TRACE_DOWNLOAD_AVAILABLE, intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(FRONTEND_TRACE_EXCEPTION_FUNCTION, intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(GET_TRACE_FILES_SIZE, intRequestQueue);
            // Each service retained from here on has exactly one matching cleanup in onRelease, so
            // adding a field here also needs a cleanup there.
            this.fixUserManagement = References.retain(userManagement);
            this.fixBackendSelectionService = References.retain(backendSelectionService);
            this.fixTraceDownloadRegistration = References.retain(traceDownloadRegistration);
            this.intAnynodefeTracingService = References.retain(anynodefeTracingService);
            this.fixTraceDownloadDataAvailableService = References.retain(traceDownloadDataAvailableService);
        }
        
        /**
         * Completes the existing trace stream under a further anchor factory. It runs under the
         * monitor, so it cannot interleave with a task pass that writes to the same stream.
         */
        public void completeAnchor(TraceAnchorFactory anchorFactory)
        {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            
            synchronized(isMonitor)
            {
                checkReleased();
                anchorFactory.createAndComplete(isTrs);
            }
        }
        
        /**
         * Stops the task; references are given up later, when the owner cleans up this object.
         */
        public void halt()
        {
            // TaskFunc.run holds the same monitor, so halt waits for a running pass to finish
            // before it halts the task, and no pass is left half done.
            synchronized(isMonitor)
            {
                checkReleased();
                
                isTask.halt();
                isTrs.append(getClass(), "halt", "Task halt.");
            }
        }
        
        /**
         * Functions are removed before the queue is cleaned up, so no new request reaches a queue
         * that is being released.
         */
        @Override
        protected void onRelease()
        {
            synchronized(isMonitor)
            {
                isTrs.append(getClass(), "onRelease", "Release");
                
                fixRpcFunctionRegistrar.removeFunction(GET_TRACING_OPTIONS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(SET_TRACING_OPTIONS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(TRACE_DOWNLOAD_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_TRACE_DOWNLOAD_AVAILABLE);
                fixRpcFunctionRegistrar.removeFunction(FRONTEND_TRACE_EXCEPTION_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_TRACE_FILES_SIZE);
                // The task is detached from the queue before cleanup, so the queue can no longer
                // wake a released object.
                intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
                // The trace streams are cleaned up before the pending operations. This order works
                // because no operation's onRelease writes to isTrs, so a trace write added there
                // would require moving these two lines further down.
                References.cleanup(isTrs);
                References.cleanup(clientExceptionsTrs);
                // Releasing pending operations makes each of them answer any open request with
                // service unavailable.
                References.cleanup(intPendingOperations);
                // Event services are dropped after the pending operations, so a download operation
                // released here cannot add a new service to a list that has already been cleaned
                // up.
                References.cleanup(intTraceDownloadEventServices);
                References.cleanup(intAnynodefeTracingService);
                References.cleanup(fixTraceDownloadDataAvailableService);
                References.cleanup(fixRpcFunctionRegistrar);
                References.cleanup(fixUserManagement);
                References.cleanup(fixBackendSelectionService);
                References.cleanup(fixTraceDownloadRegistration);
                // The queue is cleaned up last, after the functions are removed and the task is
                // detached, so nothing can still add to it or poll it.
                References.cleanup(intRequestQueue);
            }
        }
        
        /**
         * The task closure is set before the queue can wake it, so the first run sees a fully
         * built object.
         */
        private void start()
        {
            isTask.setClosure(this);
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }
        
        /**
         * A non-static inner class, so it can reach Imp's fields and handlers directly. Its single
         * instance is created when Imp's task field is initialized.
         */
        private final class TaskFunc implements Task.TaskFunction
        {
            @Override
            public void run(Task task)
            {
                // All request handling and pending operations run under the monitor, so the
                // handlers and operations never run at the same time as release or halt.
                synchronized(isMonitor)
                {
                    checkReleased();
                    
                    
                    PbOptional<RpcRequest> request;
                    // noinspection ConstantConditions
                    // noinspection ConditionalBreakInInfiniteLoop
                    while(true)
                    {
                        // The loop keeps polling until the queue returns nothing. A request that
                        // arrives while a handler runs is therefore handled in the same pass, not
                        // in a later one.
                        request = intRequestQueue.poll();
                        try
                        {
                            if(!request.isPresent())
                            {
                                break;
                            }
                            
                            // Each request's trace is anchored under this service's stream before
                            // it is dispatched.
                            request.get().completeAnchor(isTrs.childAnchorFactory());
                            
                            // Dispatch compares the polled request's function by equals against
                            // the same constants that were registered. Each function matches
                            // exactly one branch, so the order of the branches does not change
                            // which handler runs.
                            if(request.get().getFunction().equals(GET_TRACING_OPTIONS_FUNCTION))
                            {
                                // The three handlers called inside TaskFunc and the two defined on
                                // Imp all run on this task. Only the set and download handlers may
                                // leave work behind in the pending list.
                                processGetAnynodeTracingOptions(request.get());
                            }
                            else if(request.get().getFunction().equals(SET_TRACING_OPTIONS_FUNCTION))
                            {
                                processSetAnynodeTracingOptions(request.get());
                            }
                            else if(request.get().getFunction().equals(TRACE_DOWNLOAD_FUNCTION))
                            {
                                processTraceDownload(request.get());
                            }
                            else if(request.get().getFunction().equals(GET_TRACE_DOWNLOAD_AVAILABLE))
                            {
                                processGetTraceDownloadAvailable(request.get());
                            }
                            else if(request.get().getFunction().equals(FRONTEND_TRACE_EXCEPTION_FUNCTION))
                            {
                                processCommonTraceException(request.get());
                            }
                            else if(request.get().getFunction().equals(GET_TRACE_FILES_SIZE))
                            {
                                processGetTraceFilesSize(request.get());
                            }
                            else
                            {
                                // Reached only for a function registered with the queue but not
                                // dispatched here; the client gets an internal server error and is
                                // not left waiting.
                                isTrs.setNotable();
                                isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
                                request.get().completeWithInternalServerError();
                            }
                        }
                        finally
                        {
                            // Each polled request is released in finally, also when the queue is
                            // empty or a handler throws; handlers that keep a request retain their
                            // own reference.
                            References.cleanup(request);
                        }
                    }
                    
                    // The task wakes only once per registration on the queue, so it registers
                    // again after the queue is drained, before the pending work below.
                    intRequestQueue.addCanPollAlertable(isTask.asAlertable());
                    
                    
                    // Pending operations run after the new requests, so operations queued in this
                    // pass get their first process() call at once.
                    intPendingOperations.processAll();
                    
                    // Event services are checked after the pending operations. A service added by
                    // a download that finished earlier in this pass is checked at once and kept
                    // unless it already reports its end.
                    processTraceDownloadEventServices();
                }
            }
            
            /**
             * Answers with the control options of one target. The user needs user interface access
             * and the payload must name a target. The options are read from the selected backend,
             * or for FRONTEND from the frontend tracing service. The request is completed before
             * this method returns, and no pending operation is created.
             */
            private void processGetAnynodeTracingOptions(RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");
                
                
                // The user reference is released right after the permission check, before any
                // further work.
                PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    Permissions permissions = User.getPermissions(user);
                    // Only an exact ACCESS privilege passes here. The download handler instead
                    // tests with includes().
                    if(permissions.getUserInterface() != AccessPrivilege.ACCESS)
                    {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processGetAnynodeTracingOptions", "User has no permission to get anynode tracing options. User: %s", User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get anynode tracing options."));
                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }
                
                // Stays empty when a backend config service returns no options for the chosen
                // target. FRONTEND always sets a value.
                PbOptional<TracingOptions> tracingOptions = PbOptional.empty();
                
                // A missing or unknown target is rejected before a backend is fetched.
                PbOptional<TracingTarget> tracingTarget = TracingTarget.fromString(request.getPayload().getValue("target"));
                if(!tracingTarget.isPresent())
                {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), "processGetAnynodeTracingOptions", "No target specified");
                    request.completeWithError(AnynodefeReasonRpcException.newInstance("No target specified."));
                    return;
                }
                
                // The backend is fetched for every target, including FRONTEND, which does not use
                // it. It is cleaned up in the finally block on every exit, also when the switch
                // throws.
                Backend<?, ?> backend = fixBackendSelectionService.getBackend();
                try
                {
                    switch(tracingTarget.get())
                    {
                        case ANYNODE:
                            // The ANYNODE service is reached through tracingOptions().get(), while
                            // the monitor and administration services offer getTracingOptions()
                            // directly. All three return options together with system data, and
                            // only getData() is kept here.
                            PbOptional<TracingOptionsSystemData> tracingOptionsSystemData = backend.anynodeConfigService().tracingOptions().get();
                            if(tracingOptionsSystemData.isPresent())
                            {
                                tracingOptions = PbOptional.of(tracingOptionsSystemData.get().getData());
                            }
                            break;
                        
                        case ANYNODE_MONITOR:
                            PbOptional<TracingOptionsSystemData> anynodemTracingOptionsSystemData = backend.anynodemonConfigService().getTracingOptions();
                            if(anynodemTracingOptionsSystemData.isPresent())
                            {
                                tracingOptions = PbOptional.of(anynodemTracingOptionsSystemData.get().getData());
                            }
                            break;
                        
                        case ANYNODE_ADMINISTRATION:
                            PbOptional<TracingOptionsSystemData> anynodeadTracingOptionsSystemData = backend.anynodeadConfigService().getTracingOptions();
                            if(anynodeadTracingOptionsSystemData.isPresent())
                            {
                                tracingOptions = PbOptional.of(anynodeadTracingOptionsSystemData.get().getData());
                            }
                            break;
                        
                        case FRONTEND:
                            // For FRONTEND the options are the frontend tracing service's current
                            // config, with no system data involved.
                            tracingOptions = PbOptional.of(intAnynodefeTracingService.getOptions().getConfig());
                            break;
                        
                        default:
                            throw new UnimplementedEnumError(tracingTarget.get());
                    }
                }
                finally
                {
                    References.cleanup(backend);
                }
                
                // Absent options are answered with an empty payload instead of an error, so
                // callers must handle a reply with no "tracingOptions".
                if(tracingOptions.isPresent())
                {
                    PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
                    // Only the control view of the options is returned, stored with false as the
                    // argument.
                    payloadBuilder.setStore("tracingOptions", tracingOptions.get().toTracingControlOptions().store(false));
                
                    request.complete(payloadBuilder.build());
                }
                else
                {
                    request.complete();
                }
            }
            
            /**
             * Has the same permission and target checks as reading the options, but the answer
             * comes from the availability service alone. No backend is fetched and no operation is
             * queued.
             */
            private void processGetTraceDownloadAvailable(RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");
                
                
                PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    Permissions permissions = User.getPermissions(user);
                    if(permissions.getUserInterface() != AccessPrivilege.ACCESS)
                    {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processGetTraceDownloadAvailable", "User has no permission to read trace directory. User: %s", User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to read trace directory."));
                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }
                
                PbOptional<Boolean> traceDownloadAvailable = PbOptional.empty();
                
                PbOptional<TracingTarget> tracingTarget = TracingTarget.fromString(request.getPayload().getValue("target"));
                if(!tracingTarget.isPresent())
                {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), "processGetTraceDownloadAvailable", "No target specified");
                    request.completeWithError(AnynodefeReasonRpcException.newInstance("No target specified."));
                    return;
                }
                
                // Each target maps to its own getter on the availability service, and each getter
                // returns an optional value.
                switch(tracingTarget.get())
                {
                    case ANYNODE:
                        traceDownloadAvailable = fixTraceDownloadDataAvailableService.getAnynodeTraceDownloadDataAvailable();
                        break;
                    
                    case ANYNODE_MONITOR:
                        traceDownloadAvailable = fixTraceDownloadDataAvailableService.getAnynodemonTraceDownloadDataAvailable();
                        break;
                    
                    case ANYNODE_ADMINISTRATION:
                        traceDownloadAvailable = fixTraceDownloadDataAvailableService.getAnynodeadTraceDownloadDataAvailable();
                        break;
                    
                    case FRONTEND:
                        traceDownloadAvailable = fixTraceDownloadDataAvailableService.getAnynodefeTraceDownloadDataAvailable();
                        break;
                    
                    default:
                        throw new UnimplementedEnumError(tracingTarget.get());
                }
                
                // An unknown availability is answered with an empty payload, not with false.
                if(traceDownloadAvailable.isPresent())
                {
                    PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
                    // The payload key is spelled "traceDownloadAvaible"; clients read it under
                    // that exact name.
                    payloadBuilder.setValueBool("traceDownloadAvaible", traceDownloadAvailable.get());
                    
                    request.complete(payloadBuilder.build());
                }
                else
                {
                    request.complete();
                }
            }
            
            /**
             * Validates and applies new options for one target in this order: permissions, the
             * "tracingOptions" store, the private data rule, the target, then a read of the
             * current options that the new ones are merged into. FRONTEND is applied and answered
             * here. Backend targets are handed to an operation that completes the request later.
             * Unlike the read handler, a missing target or store is answered with bad request.
             */
            private void processSetAnynodeTracingOptions(RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");
                
                
                PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    Permissions permissions = User.getPermissions(user);
                    // The display name is read while the user reference is still held. Each
                    // operation keeps it as a string for its event log entry.
                    PbOptional<String> userDisplayName = User.getDisplayName(user);
                    // Setting options requires both user interface and tracing access; reading
                    // them requires only user interface access.
                    if(permissions.getUserInterface() != AccessPrivilege.ACCESS || permissions.getTracing() != AccessPrivilege.ACCESS)
                    {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processSetAnynodeTracingOptions", "User has no permission to set anynode tracing options. User: %s", User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to set anynode tracing options."));
                        return;
                    }
                    
                    // Reset session timeout. Because reading current options and starting tasks can take more time.
                    request.sessionOrCreateSession().refresh();
                    
                    
                    // The client sends only the control view of the options, which is the same
                    // view the read handler returns under the same "tracingOptions" key.
                    PbOptional<PbStore> tracingOptionsStore = request.getPayload().getStore("tracingOptions");
                    if(!tracingOptionsStore.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processSetAnynodeTracingOptions", "Tracing options parameter not found.");
                        request.completeWithBadRequest();
                        return;
                    }
                    TracingControlOptions tracingControlOptions = TracingControlOptions.restore(tracingOptionsStore.get());
                    
                    // Private data matters only when the trace is active, so switching off with
                    // the flag still set needs no administration right.
                    if(tracingControlOptions.isTraceActive() && tracingControlOptions.isIncludePrivateData() &&
                        !permissions.getAdministration().includes(AccessPrivilege.ACCESS))
                    {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processSetAnynodeTracingOptions", "User has no permission to trace with included private data. User: %s", User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("Insufficient permissions for \"include private data\" option."));
                        return;
                    }
                    
                    // The target is checked only after the private data rule. A request with
                    // private data but without administration access is therefore refused even
                    // when it names no target.
                    PbOptional<TracingTarget> tracingTarget = TracingTarget.fromString(request.getPayload().getValue("target"));
                    if(!tracingTarget.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processSetAnynodeTracingOptions", "No target specified.");
                        request.completeWithBadRequest();
                        return;
                    }
                    
                    
                    PbOptional<TracingOptions> oldTracingOptions = PbOptional.empty();
                    
                    // The backend is held until the finally block below. Each operation retains
                    // its own reference in its constructor, so cleaning up this one after queueing
                    // does not end the operation's access.
                    Backend<?, ?> backend = fixBackendSelectionService.getBackend();
                    try
                    {
                        // Read current tracing options tracing active state
                        
                        switch(tracingTarget.get())
                        {
                            case ANYNODE:
                                // The current options are read here only for the merge. Each
                                // operation reads them again after it gets exclusive access and
                                // applies the set against that later read.
                                PbOptional<TracingOptionsSystemData> tracingOptionsSystemData = backend.anynodeConfigService().tracingOptions().get();
                                if(tracingOptionsSystemData.isPresent())
                                {
                                    oldTracingOptions = PbOptional.of(tracingOptionsSystemData.get().getData());
                                }
                                break;
                            
                            case ANYNODE_MONITOR:
                                PbOptional<TracingOptionsSystemData> anynodemTracingOptionsSystemData = backend.anynodemonConfigService().getTracingOptions();
                                if(anynodemTracingOptionsSystemData.isPresent())
                                {
                                    oldTracingOptions = PbOptional.of(anynodemTracingOptionsSystemData.get().getData());
                                }
                                break;
                            
                            case ANYNODE_ADMINISTRATION:
                                PbOptional<TracingOptionsSystemData> anynodeadTracingOptionsSystemData = backend.anynodeadConfigService().getTracingOptions();
                                if(anynodeadTracingOptionsSystemData.isPresent())
                                {
                                    oldTracingOptions = PbOptional.of(anynodeadTracingOptionsSystemData.get().getData());
                                }
                                break;
                            
                            case FRONTEND:
                                oldTracingOptions = PbOptional.of(intAnynodefeTracingService.getOptions().getConfig());
                                break;
                            
                            default:
                                throw new UnimplementedEnumError(tracingTarget.get());
                        }
                        
                        
                        
                        // Reading the options can find nothing for backend targets; FRONTEND
                        // always yields options.
                        if(!oldTracingOptions.isPresent())
                        {
                            // This handler answers a failed read with an error. The operations
                            // answer the same situation found after exclusive access with their
                            // own message.
                            isTrs.setNotable();
                            isTrs.appendFmt(getClass(), "processSetAnynodeTracingOptions", "Unable to read current tracing options");
                            request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("Unable to set tracing options"));
                            return;
                        }
                        
                        // Only the settings carried in the control options replace the current
                        // ones; everything else keeps the value just read, so a failed read must
                        // stop here.
                        TracingOptions newTracingOptions = TracingOptions.extractFromTracingControlOptions(oldTracingOptions.get(), tracingControlOptions);
                        
                        switch(tracingTarget.get())
                        {
                            case ANYNODE:
                                // Each backend target queues an operation that completes the
                                // request later; the list holds its own reference, so the local
                                // one is dropped right away. A missing display name is logged as
                                // "-".
                                SetAnynodeTracingOptionsOperation operation = new SetAnynodeTracingOptionsOperation(Imp.this, backend, userDisplayName.toString("-"), newTracingOptions, request);
                                try
                                {
                                    intPendingOperations.add(operation);
                                }
                                finally
                                {
                                    References.cleanup(operation);
                                }
                                break;
                            
                            case ANYNODE_MONITOR:
                                SetAnynodemonTracingOptionsOperation anynodemOperation = new SetAnynodemonTracingOptionsOperation(Imp.this, backend, userDisplayName.toString("-"), newTracingOptions, request);
                                try
                                {
                                    intPendingOperations.add(anynodemOperation);
                                }
                                finally
                                {
                                    References.cleanup(anynodemOperation);
                                }
                                break;
                            
                            case ANYNODE_ADMINISTRATION:
                                SetAnynodeadTracingOptionsOperation anynodeadOperation = new SetAnynodeadTracingOptionsOperation(Imp.this, backend, userDisplayName.toString("-"), newTracingOptions, request);
                                try
                                {
                                    intPendingOperations.add(anynodeadOperation);
                                }
                                finally
                                {
                                    References.cleanup(anynodeadOperation);
                                }
                                break;
                            
                            // The frontend options are set in place and answered at once without
                            // exclusive access or an event log entry.
                            case FRONTEND:
                                // Only the config is replaced on a builder taken from the current
                                // frontend options. setOptions then installs the rebuilt options.
                                AnynodefeTracingServiceOptions.Builder optionsBuilder = intAnynodefeTracingService.getOptions().newBuilder();
                                optionsBuilder.setConfig(newTracingOptions);
                                
                                intAnynodefeTracingService.setOptions(optionsBuilder.build());
                                
                                // FRONTEND gets an empty success reply at once, so a client cannot
                                // tell from the reply alone whether the target was handled here or
                                // by an operation.
                                request.complete();
                                break;
                            
                            default:
                                throw new UnimplementedEnumError(tracingTarget.get());
                        }
                    }
                    finally
                    {
                        References.cleanup(backend);
                    }
                }
                finally
                {
                    References.cleanup(user);
                }
            }
            
            /**
             * Starts a trace download for one target. It needs user interface and tracing access,
             * a target, readable current options and, when those options include private data,
             * administration access. All checks run here. Enumerating files and registering the
             * download happen in TraceDownloadOperation, which sends the reply.
             */
            private void processTraceDownload(RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");
                
                
                PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    Permissions permissions = User.getPermissions(user);
                    // Uses includes() for the privilege checks, unlike the != comparisons in the
                    // other handlers.
                    if(!permissions.getUserInterface().includes(AccessPrivilege.ACCESS) || !permissions.getTracing().includes(AccessPrivilege.ACCESS))
                    {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processTraceDownload", "User has no permission to download the trace. User: %s", User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to download the trace."));
                        return;
                    }
                    
                    // Reset session timeout. Because reading current options and starting tasks can take more time.
                    request.sessionOrCreateSession().refresh();
                    
                    
                    // The download handler answers a missing target with bad request, as the set
                    // handler does.
                    PbOptional<TracingTarget> tracingTarget = TracingTarget.fromString(request.getPayload().getValue("target"));
                    if(!tracingTarget.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processTraceDownload", "Target parameter missing.");
                        request.completeWithBadRequest();
                        return;
                    }
                    
                    
                    
                    Backend<?, ?> backend = fixBackendSelectionService.getBackend();
                    try
                    {
                        PbOptional<TracingOptions> tracingOptions = PbOptional.empty();
                        switch(tracingTarget.get())
                        {
                            case ANYNODE:
                                PbOptional<TracingOptionsSystemData> tracingOptionsSystemData = backend.anynodeConfigService().tracingOptions().get();
                                if(tracingOptionsSystemData.isPresent())
                                {
                                    tracingOptions = PbOptional.of(tracingOptionsSystemData.get().getData());
                                }
                                break;
                            
                            case ANYNODE_MONITOR:
                                PbOptional<TracingOptionsSystemData> anynodemTracingOptionsSystemData = backend.anynodemonConfigService().getTracingOptions();
                                if(anynodemTracingOptionsSystemData.isPresent())
                                {
                                    tracingOptions = PbOptional.of(anynodemTracingOptionsSystemData.get().getData());
                                }
                                break;
                            
                            case ANYNODE_ADMINISTRATION:
                                PbOptional<TracingOptionsSystemData> anynodeadTracingOptionsSystemData = backend.anynodeadConfigService().getTracingOptions();
                                if(anynodeadTracingOptionsSystemData.isPresent())
                                {
                                    tracingOptions = PbOptional.of(anynodeadTracingOptionsSystemData.get().getData());
                                }
                                break;
                            
                            case FRONTEND:
                                tracingOptions = PbOptional.of(intAnynodefeTracingService.getOptions().getConfig());
                                break;
                            
                            default:
                                throw new UnimplementedEnumError(tracingTarget.get());
                        }
                        
                        if(!tracingOptions.isPresent())
                        {
                            isTrs.setNotable();
                            isTrs.appendFmt(getClass(), "processSetAnynodeTracingOptions", "Unable to read current tracing options");
                            request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("Unable to start trace download"));
                            return;
                        }
                        
                        // The check uses the options currently stored, not what the client sends,
                        // so a download of private data needs administration rights even if the
                        // client never set that flag.
                        if(tracingOptions.get().isPrivateDataIncluded() && !permissions.getAdministration().includes(AccessPrivilege.ACCESS))
                        {
                            isTrs.setNotable();
                            isTrs.appendFmt(getClass(), "processTraceDownload", "User has no permission to download the trace. User: %s", User.getDisplayNameTrs(user));
                            request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to download tracefiles, that contain security sensitice information. Only administrators are allowed to download these files."));
                            return;
                        }
                        // Queued like the set operations. Its reply, carrying the download
                        // identifier and file count, comes from its process() once the enumeration
                        // has finished.
                        TraceDownloadOperation operation = new TraceDownloadOperation(Imp.this, backend, tracingTarget.get(), request);
                        try
                        {
                            intPendingOperations.add(operation);
                        }
                        finally
                        {
                            References.cleanup(operation);
                        }
                    }
                    finally
                    {
                        References.cleanup(backend);
                    }
                }
                finally
                {
                    References.cleanup(user);
                }
            }
            
            /**
             * Removes event services that report their end; services still running stay in the
             * list and are checked again on the next task run.
             */
            private void processTraceDownloadEventServices()
            {
                // Removal goes through the iterator while looping, so entries that have ended are
                // dropped in one pass over the list.
                Iterator<TraceDownloadEventService> iterator = intTraceDownloadEventServices.iterator();
                while(iterator.hasNext())
                {
                    TraceDownloadEventService eventService = iterator.next();
                    // Only isEnd is read here. The end signal that TraceDownloadOperation attaches
                    // to each service is what wakes the task so that this check runs again.
                    if(eventService.isEnd())
                    {
                        iterator.remove();
                    }
                }
            }
        }
        
        /**
         * A method of Imp rather than of TaskFunc, which calls it through the enclosing instance.
         * Unlike the other handlers, it writes its messages to the request's own trace stream
         * instead of isTrs.
         */
        private void processCommonTraceException(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");
            
            
            // Written before the permission check, so the symbol maps path appears in the trace of
            // every such request, including rejected ones.
            request.traceStream().append(getClass(), "handle", "Symbol-Maps: "+SYMBOL_MAPS_DIRECTORY);
            
            
            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try
            {
                Permissions permissions = User.getPermissions(user);
                if(permissions.getUserInterface() != AccessPrivilege.ACCESS)
                {
                    request.traceStream().setNotable();
                    request.traceStream().appendFmt(getClass(), "handle", "User has no permission to trace an exception. User: %s", User.getDisplayNameTrs(user));
                    request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to trace an exception."));
                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }
            
            
            // restore request data ...
            CommonTraceExceptionRequestData requestData;
            try
            {
                // The payload must restore into CommonTraceExceptionRequestData. A
                // PbRestorationException is buffered into the request trace and answered with bad
                // request, so no client exception is logged for a malformed payload.
                requestData = CommonTraceExceptionRequestData.restore(request.getPayload());
            }
            catch(PbRestorationException e)
            {
                request.traceStream().setNotable();
                request.traceStream().appendBuffer(getClass(), "handle", "Invalid request payload.", e, false);
                request.completeWithBadRequest();
                return;
            }
            
            //... and deobfuscate client exception stacktrace.
            GwtClientException exception = GwtClientException.newInstance(requestData.getContext(), deobfuscator, request.getPermutationStrongName());
            // Client exceptions go to a separate stream so they can be viewed apart from this
            // service's own trace.
            clientExceptionsTrs.setNotable();
            clientExceptionsTrs.appendBuffer(getClass(), "handle", exception.getOriginalName(), exception, false);
            
            // An empty store is the reply, so the client gets a success without data once the
            // exception is logged.
            request.complete(PbStore.getEmptyInstance());
        }
        
        /**
         * Checks permissions and answers with the selected backend's trace files sizes.
         */
        private void processGetTraceFilesSize(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");
            
            
            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try
            {
                Permissions permissions = User.getPermissions(user);
                if(permissions.getUserInterface() != AccessPrivilege.ACCESS)
                {
                    request.traceStream().setNotable();
                    request.traceStream().appendFmt(getClass(), "handle", "User has no permission to read trace files size. User: %s", User.getDisplayNameTrs(user));
                    request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to read trace files size."));
                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }
            
            // The sizes come from the selected backend without any target. Apart from the
            // permission check, this handler does not read the request payload.
            Backend<?, ?> backend = fixBackendSelectionService.getBackend();
            try
            {
                // The stored sizes become the reply payload as they are. An exception from the
                // sizes service leaves this method, but the finally block still cleans up the
                // backend.
                request.complete(backend.traceFilesSizeService().getTraceFileSizes().store());
            }
            finally
            {
                References.cleanup(backend);
            }
        }
        
        /**
         * Sets the anynode options in steps: wait for exclusive access, read the current options,
         * set the new ones with the same token, then write an event log entry if the trace was
         * switched on or off. process() returns true once the operation is finished.
         */
        private static final class SetAnynodeTracingOptionsOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
        {
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SetAnynodeTracingOptionsOperation.class);
            
            
            /**
             * Not retained. The operation uses Imp's task, stream and signalables only while it
             * sits in Imp's pending list, which Imp cleans up in its own onRelease.
             */
            private final Imp fixClosure;
            private final Backend<?, ?> fixBackend;
            private final String fixUserDisplayName;
            private final TracingOptions fixTracingOptions;
            private final RpcRequest fixRequest;
            
            /**
             * A new random token per operation. The same token goes to acquireExclusiveAccess, set
             * and releaseExclusiveAccess, so all three refer to this operation's access.
             */
            private final ExclusiveAccessToken fixToken = ExclusiveAccessToken.newRandomInstance();
            private final PbFutureResult<PbOptional<Void>, PbException> fixAcquireExclusiveAccessResult;
            
            /**
             * Set in the first phase and read after the set call has ended. It records whether the
             * active state differs between the options read under exclusive access and the options
             * being set.
             */
            private boolean intWriteEventLogEntry;
            private PbFutureResult<TracingOptionsSystemData, PbException> intSetTracingOptionsResult;
            
            public SetAnynodeTracingOptionsOperation(Imp closure, Backend<?, ?> backend, String userDisplayName, TracingOptions tracingOptions, RpcRequest request)
            {
                super(SORT);
                
                PbArguments.checkNotNull(closure, "closure");
                PbArguments.checkNotNull(backend, "backend");
                PbArguments.checkNotNull(userDisplayName, "userDisplayName");
                PbArguments.checkNotNull(tracingOptions, "tracingOptions");
                PbArguments.checkNotNull(request, "request");
                
                
                fixClosure = closure;
                fixBackend = References.retain(backend);
                fixUserDisplayName = userDisplayName;
                fixTracingOptions = tracingOptions;
                fixRequest = References.retain(request);
                
                boolean enforce = true;
                ExclusiveAccessPriority priority = ExclusiveAccessPriority.STANDARD;
                // Exclusive access is requested as soon as the operation is created; its end wakes
                // the task, which calls process() again. The same token is released in onRelease
                // whether or not access was granted.
                fixAcquireExclusiveAccessResult = fixBackend.anynodeConfigService().tracingOptions().acquireExclusiveAccess(fixToken, enforce, priority);
                fixAcquireExclusiveAccessResult.addEndSignalable(fixClosure.isTask.asSignalable());
            }
            
            @Override
            public boolean process()
            {
                // A request that has already been completed ends the operation at once, so
                // process() never answers a request twice.
                if(fixRequest.isCompleted())
                {
                    return true;
                }
                
                // A null set result marks the first phase, waiting for exclusive access; once the
                // set call is issued, later calls skip straight to waiting for its result.
                if(intSetTracingOptionsResult == null)
                {
                    // Until acquisition ends, returning false keeps the operation pending. The end
                    // signal added in the constructor wakes the task, which calls process() again.
                    if(!fixAcquireExclusiveAccessResult.isEnd())
                    {
                        return false;
                    }
                    
                    try
                    {
                        // The result is only read for its exception. A failed acquisition throws
                        // PbException, and a successful one returns a value that is ignored.
                        fixAcquireExclusiveAccessResult.get();
                    }
                    catch(PbException e)
                    {
                        fixClosure.isTrs.setNotable();
                        fixClosure.isTrs.appendBuffer(getClass(), "process", "Setting anynode tracing options failed: Aquiring exclusive access failed.", e, false);
                        fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Aquiring exclusive access failed."));
                        return true;
                    }
                    
                    
                    // The options are read only after access is granted, so the active state
                    // compared below is the one that the set call replaces.
                    PbOptional<TracingOptionsSystemData> currentTracingOptions = fixBackend.anynodeConfigService().tracingOptions().get();
                    if(!currentTracingOptions.isPresent())
                    {
                        fixClosure.isTrs.setNotable();
                        fixClosure.isTrs.append(getClass(), "process", "Setting anynode tracing options failed: The current tracing options are unavailable.");
                        fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("The current tracing options are unavailable."));
                        return true;
                    }
                    // Write tracing started or stopped in eventlog only if state changes.
                    intWriteEventLogEntry = !currentTracingOptions.isPresent() || currentTracingOptions.get().getData().isTraceActive() != fixTracingOptions.isTraceActive();
                    
                    
                    // The set call must carry the token used for exclusive access and the system
                    // identifier of the options just read, so it applies to the state that was
                    // checked.
                    intSetTracingOptionsResult = fixBackend.anynodeConfigService().tracingOptions().set(fixToken, currentTracingOptions.get().getSystemIdentifier(), fixTracingOptions);
                    // The task is woken again when the set call ends. Until then, each pass
                    // through process() returns false at the check below.
                    intSetTracingOptionsResult.addEndSignalable(fixClosure.isTask.asSignalable());
                }
                
                if(!intSetTracingOptionsResult.isEnd())
                {
                    return false;
                }
                try
                {
                    // As with acquisition, only the exception matters. A failed set is answered
                    // with an error and does not write an event log entry.
                    intSetTracingOptionsResult.get();
                }
                catch(PbException e)
                {
                    fixClosure.isTrs.setNotable();
                    fixClosure.isTrs.appendBuffer(getClass(), "process", "Setting anynode tracing options failed.", e, false);
                    fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Setting tracing options failed."));
                    return true;
                }
                
                fixClosure.isTrs.append(getClass(), "process", "Setting anynode tracing options successful.");
                if(intWriteEventLogEntry)
                {
                    // A trace switched on gets TRACE_STARTED with the user, an options text and
                    // the target name. A trace switched off gets TRACE_STOPPED with only the user.
                    if(fixTracingOptions.isTraceActive())
                    {
                        // Worked example: SPLIT with count 5 and size 104857600 gives "Rolling
                        // Files: " plus the flag text, then ", Count = 5, Size = 100 MB.". FILE
                        // gives "Single File: " plus the flag text and a final period.
                        StringBuilder optionsStrBuilder = new StringBuilder();
                        switch(fixTracingOptions.getSelection())
                        {
                            case FILE:
                                optionsStrBuilder.append("Single File: ");
                                
                                // Absent flags fall back to the defaults of the options type, so
                                // the log text reflects the values actually in effect.
                                PbFlagSet<TrioFlag> fileTrioFlags = fixTracingOptions.getFileOptions().getFlags().orDefault(TracingFileOptions.getFlagsDefault());
                                optionsStrBuilder.append(toEventLogInfo(fileTrioFlags));
                                
                                optionsStrBuilder.append(".");
                                break;
                                
                            case SPLIT:
                                optionsStrBuilder.append("Rolling Files: ");
                                
                                PbFlagSet<TrioFlag> splitTrioFlags = fixTracingOptions.getSplitOptions().getFlags().orDefault(TracingSplitOptions.getFlagsDefault());
                                optionsStrBuilder.append(toEventLogInfo(splitTrioFlags));
                                optionsStrBuilder.append(", Count = ");
                                // A missing count falls back to the split options' default before
                                // intValue(), as the flags and size do.
                                optionsStrBuilder.append(fixTracingOptions.getSplitOptions().getCount().orDefault(TracingSplitOptions.getCountDefault()).intValue());
                                optionsStrBuilder.append(", Size = ");
                                // The size is shown in whole megabytes with integer division, e.g.
                                // 52428800 bytes / 1024 / 1024 = 50, while 1048575 bytes shows as
                                // 0.
                                optionsStrBuilder.append(fixTracingOptions.getSplitOptions().getSize().orDefault(TracingSplitOptions.getSizeDefault()).longValue()/1024/1024);
                                optionsStrBuilder.append(" MB.");
                                break;
                                
                            default:
                                throw new UnimplementedEnumError(fixTracingOptions.getSelection());
                        }
                        
                        // Event log entries for every target go to the monitor backend; parameter
                        // 3 names the target that was traced.
                        fixBackend.anynodemonBackend().writeEventLog(AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(AnmMonitorEventlogEventIdentifier.TRACE_STARTED).setEventParam1(fixUserDisplayName).setEventParam2(optionsStrBuilder.toString()).setEventParam3(TracingTarget.ANYNODE.getName()).build());
                    }
                    else
                    {
                        // entry is written to AnynodeMonitor
                        fixBackend.anynodemonBackend().writeEventLog(AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(AnmMonitorEventlogEventIdentifier.TRACE_STOPPED).setEventParam1(fixUserDisplayName).build());
                    }
                }
                
                // Success is answered without a payload, and nothing from the backend's set result
                // is passed back to the client.
                fixRequest.complete();
                return true;
            }
            
            @Override
            protected void onRelease()
            {
                // Both end signalables are removed first, so a result that ends after the release
                // can no longer wake the task through this operation.
                fixAcquireExclusiveAccessResult.removeEndSignalable(fixClosure.isTask.asSignalable());
                if(intSetTracingOptionsResult != null)
                {
                    intSetTracingOptionsResult.removeEndSignalable(fixClosure.isTask.asSignalable());
                }
                // If the operation is released before it finishes, for example when the pending
                // list is cleaned up on halt, the client still gets a service unavailable reply.
                if(!fixRequest.isCompleted())
                {
                    fixRequest.completeWithServiceUnavailable();
                }
                
                // Release of exclusive access is issued unconditionally, including when acquiring
                // it failed or is still pending.
                fixBackend.anynodeConfigService().tracingOptions().releaseExclusiveAccess(fixToken);
                
                // The backend is cleaned up after the release call, which still needs it. The
                // request goes last, after it has been answered.
                References.cleanup(fixBackend);
                References.cleanup(fixRequest);
            }
        }
        
        /**
         * Same steps as the anynode operation, run against the monitor config service.
         */
        private static final class SetAnynodemonTracingOptionsOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
        {
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SetAnynodemonTracingOptionsOperation.class);
            
            
            private final Imp fixClosure;
            private final Backend<?, ?> fixBackend;
            private final String fixUserDisplayName;
            private final TracingOptions fixTracingOptions;
            private final RpcRequest fixRequest;
            
            private final ExclusiveAccessToken fixToken = ExclusiveAccessToken.newRandomInstance();
            /**
             * Like its anynode counterpart, this is requested in the constructor, so a monitor
             * operation holds or waits for exclusive access for its whole time in the pending
             * list.
             */
            private final PbFutureResult<PbOptional<Void>, PbException> fixAcquireExclusiveAccessResult;
            
            private boolean intWriteEventLogEntry;
            private PbFutureResult<TracingOptionsSystemData, PbException> intSetTracingOptionsResult;
            
            public SetAnynodemonTracingOptionsOperation(Imp closure, Backend<?, ?> backend, String userDisplayName, TracingOptions tracingOptions, RpcRequest request)
            {
                super(SORT);
                
                PbArguments.checkNotNull(closure, "closure");
                PbArguments.checkNotNull(backend, "backend");
                PbArguments.checkNotNull(userDisplayName, "userDisplayName");
                PbArguments.checkNotNull(tracingOptions, "tracingOptions");
                PbArguments.checkNotNull(request, "request");
                
                fixClosure = closure;
                fixBackend = References.retain(backend);
                fixUserDisplayName = userDisplayName;
                fixTracingOptions = tracingOptions;
                fixRequest = References.retain(request);
                
                boolean enforce = true;
                ExclusiveAccessPriority priority = ExclusiveAccessPriority.STANDARD;
                // The monitor config service offers acquire, set and release of exclusive access
                // for its tracing options as methods of its own, with no tracingOptions() object
                // in between.
                fixAcquireExclusiveAccessResult = fixBackend.anynodemonConfigService().acquireTracingOptionsExclusiveAccess(fixToken, enforce, priority);
                fixAcquireExclusiveAccessResult.addEndSignalable(fixClosure.isTask.asSignalable());
            }
            
            @Override
            public boolean process()
            {
                // Returning true for a request that has already been answered lets the pending
                // list drop this operation without touching the monitor service again.
                if(fixRequest.isCompleted())
                {
                    return true;
                }
                
                if(intSetTracingOptionsResult == null)
                {
                    if(!fixAcquireExclusiveAccessResult.isEnd())
                    {
                        return false;
                    }
                    
                    try
                    {
                        fixAcquireExclusiveAccessResult.get();
                    }
                    catch(PbException e)
                    {
                        fixClosure.isTrs.setNotable();
                        fixClosure.isTrs.appendBuffer(getClass(), "process", "Setting anynodemon tracing options failed: Aquiring exclusive access failed.", e, false);
                        fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Aquiring exclusive access failed."));
                        return true;
                    }
                    
                    
                    // The read uses the monitor service's getTracingOptions, the same call the set
                    // handler used for its merge.
                    PbOptional<TracingOptionsSystemData> currentTracingOptions = fixBackend.anynodemonConfigService().getTracingOptions();
                    if(!currentTracingOptions.isPresent())
                    {
                        fixClosure.isTrs.setNotable();
                        fixClosure.isTrs.append(getClass(), "process", "Setting anynodemon tracing options failed: The current tracing options are unavailable.");
                        fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("The current tracing options are unavailable."));
                        return true;
                    }
                    // Write tracing started or stopped in eventlog only if state changes.
                    intWriteEventLogEntry = !currentTracingOptions.isPresent() || currentTracingOptions.get().getData().isTraceActive() != fixTracingOptions.isTraceActive();
                    
                    
                    // Uses the same token as the exclusive access request and the system
                    // identifier read just before.
                    intSetTracingOptionsResult = fixBackend.anynodemonConfigService().setTracingOptions(fixToken, currentTracingOptions.get().getSystemIdentifier(), fixTracingOptions);
                    intSetTracingOptionsResult.addEndSignalable(fixClosure.isTask.asSignalable());
                }
                
                if(!intSetTracingOptionsResult.isEnd())
                {
                    return false;
                }
                try
                {
                    intSetTracingOptionsResult.get();
                }
                catch(PbException e)
                {
                    fixClosure.isTrs.setNotable();
                    fixClosure.isTrs.appendBuffer(getClass(), "process", "Setting anynodemon tracing options failed.", e, false);
                    fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Setting tracing options failed."));
                    return true;
                }
                
                fixClosure.isTrs.append(getClass(), "process", "Setting anynodemon tracing options successful.");
                // The event log decision and the options text follow the anynode operation. Only
                // the trace messages and the target name given as parameter 3 differ.
                if(intWriteEventLogEntry)
                {
                    if(fixTracingOptions.isTraceActive())
                    {
                        StringBuilder optionsStrBuilder = new StringBuilder();
                        switch(fixTracingOptions.getSelection())
                        {
                            case FILE:
                                optionsStrBuilder.append("Single File: ");
                                
                                PbFlagSet<TrioFlag> fileTrioFlags = fixTracingOptions.getFileOptions().getFlags().orDefault(TracingFileOptions.getFlagsDefault());
                                optionsStrBuilder.append(toEventLogInfo(fileTrioFlags));
                                
                                optionsStrBuilder.append(".");
                                break;
                                
                            case SPLIT:
                                optionsStrBuilder.append("Rolling Files: ");
                                
                                PbFlagSet<TrioFlag> splitTrioFlags = fixTracingOptions.getSplitOptions().getFlags().orDefault(TracingSplitOptions.getFlagsDefault());
                                optionsStrBuilder.append(toEventLogInfo(splitTrioFlags));
                                optionsStrBuilder.append(", Count = ");
                                optionsStrBuilder.append(fixTracingOptions.getSplitOptions().getCount().orDefault(TracingSplitOptions.getCountDefault()).intValue());
                                optionsStrBuilder.append(", Size = ");
                                optionsStrBuilder.append(fixTracingOptions.getSplitOptions().getSize().orDefault(TracingSplitOptions.getSizeDefault()).longValue()/1024/1024);
                                optionsStrBuilder.append(" MB.");
                                break;
                                
                            default:
                                throw new UnimplementedEnumError(fixTracingOptions.getSelection());
                        }
                        
                        // Parameter 3 carries ANYNODE_MONITOR's name, so the event log names the
                        // monitor as the traced target.
                        fixBackend.anynodemonBackend().writeEventLog(AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(AnmMonitorEventlogEventIdentifier.TRACE_STARTED).setEventParam1(fixUserDisplayName).setEventParam2(optionsStrBuilder.toString()).setEventParam3(TracingTarget.ANYNODE_MONITOR.getName()).build());
                    }
                    else
                    {
                        // entry is written to AnynodeMonitor
                        fixBackend.anynodemonBackend().writeEventLog(AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(AnmMonitorEventlogEventIdentifier.TRACE_STOPPED).setEventParam1(fixUserDisplayName).build());
                    }
                }
                
                fixRequest.complete();
                return true;
            }
            
            @Override
            protected void onRelease()
            {
                fixAcquireExclusiveAccessResult.removeEndSignalable(fixClosure.isTask.asSignalable());
                if(intSetTracingOptionsResult != null)
                {
                    intSetTracingOptionsResult.removeEndSignalable(fixClosure.isTask.asSignalable());
                }
                // An operation released before it finishes still answers its request, with service
                // unavailable.
                if(!fixRequest.isCompleted())
                {
                    fixRequest.completeWithServiceUnavailable();
                }
                
                // Released through the monitor service with this operation's token, whether access
                // was granted, failed or is still pending.
                fixBackend.anynodemonConfigService().releaseTracingOptionsExclusiveAccess(fixToken);
                
                References.cleanup(fixBackend);
                References.cleanup(fixRequest);
            }
        }
        
        /**
         * Same steps as the anynode operation, run against the administration config service.
         */
        private static final class SetAnynodeadTracingOptionsOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
        {
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SetAnynodeadTracingOptionsOperation.class);
            
            
            private final Imp fixClosure;
            private final Backend<?, ?> fixBackend;
            private final String fixUserDisplayName;
            private final TracingOptions fixTracingOptions;
            private final RpcRequest fixRequest;
            
            private final ExclusiveAccessToken fixToken = ExclusiveAccessToken.newRandomInstance();
            private final PbFutureResult<PbOptional<Void>, PbException> fixAcquireExclusiveAccessResult;
            
            private boolean intWriteEventLogEntry;
            /**
             * Null until exclusive access has been granted and the current options have been read.
             * A non-null value tells both process() and onRelease that a set call was issued.
             */
            private PbFutureResult<TracingOptionsSystemData, PbException> intSetTracingOptionsResult;
            
            public SetAnynodeadTracingOptionsOperation(Imp closure, Backend<?, ?> backend, String userDisplayName, TracingOptions tracingOptions, RpcRequest request)
            {
                super(SORT);
                
                PbArguments.checkNotNull(closure, "closure");
                PbArguments.checkNotNull(backend, "backend");
                PbArguments.checkNotNull(userDisplayName, "userDisplayName");
                PbArguments.checkNotNull(tracingOptions, "tracingOptions");
                PbArguments.checkNotNull(request, "request");
                
                fixClosure = closure;
                fixBackend = References.retain(backend);
                fixUserDisplayName = userDisplayName;
                fixTracingOptions = tracingOptions;
                fixRequest = References.retain(request);
                
                boolean enforce = true;
                ExclusiveAccessPriority priority = ExclusiveAccessPriority.STANDARD;
                // Exclusive access for the administration options goes through the administration
                // config service with this operation's own token.
                fixAcquireExclusiveAccessResult = fixBackend.anynodeadConfigService().acquireTracingOptionsExclusiveAccess(fixToken, enforce, priority);
                fixAcquireExclusiveAccessResult.addEndSignalable(fixClosure.isTask.asSignalable());
            }
            
            @Override
            public boolean process()
            {
                if(fixRequest.isCompleted())
                {
                    return true;
                }
                
                if(intSetTracingOptionsResult == null)
                {
                    if(!fixAcquireExclusiveAccessResult.isEnd())
                    {
                        return false;
                    }
                    
                    try
                    {
                        fixAcquireExclusiveAccessResult.get();
                    }
                    catch(PbException e)
                    {
                        fixClosure.isTrs.setNotable();
                        fixClosure.isTrs.appendBuffer(getClass(), "process", "Setting anynodead tracing options failed: Aquiring exclusive access failed.", e, false);
                        fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Aquiring exclusive access failed."));
                        return true;
                    }
                    
                    
                    // The current administration options are read under exclusive access, and
                    // their system identifier goes into the set call below.
                    PbOptional<TracingOptionsSystemData> currentTracingOptions = fixBackend.anynodeadConfigService().getTracingOptions();
                    if(!currentTracingOptions.isPresent())
                    {
                        fixClosure.isTrs.setNotable();
                        fixClosure.isTrs.append(getClass(), "process", "Setting anynodead tracing options failed: The current tracing options are unavailable.");
                        fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("The current tracing options are unavailable."));
                        return true;
                    }
                    // Write tracing started or stopped in eventlog only if state changes.
                    intWriteEventLogEntry = !currentTracingOptions.isPresent() || currentTracingOptions.get().getData().isTraceActive() != fixTracingOptions.isTraceActive();
                    
                    // Uses the same token as the exclusive access request and the system
                    // identifier read just before.
                    intSetTracingOptionsResult = fixBackend.anynodeadConfigService().setTracingOptions(fixToken, currentTracingOptions.get().getSystemIdentifier(), fixTracingOptions);
                    intSetTracingOptionsResult.addEndSignalable(fixClosure.isTask.asSignalable());
                }
                
                if(!intSetTracingOptionsResult.isEnd())
                {
                    return false;
                }
                try
                {
                    intSetTracingOptionsResult.get();
                }
                catch(PbException e)
                {
                    fixClosure.isTrs.setNotable();
                    fixClosure.isTrs.appendBuffer(getClass(), "process", "Setting anynodead tracing options failed.", e, false);
                    fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Setting tracing options failed."));
                    return true;
                }
                
                fixClosure.isTrs.append(getClass(), "process", "Setting anynodead tracing options successful.");
                if(intWriteEventLogEntry)
                {
                    if(fixTracingOptions.isTraceActive())
                    {
                        StringBuilder optionsStrBuilder = new StringBuilder();
                        switch(fixTracingOptions.getSelection())
                        {
                            case FILE:
                                optionsStrBuilder.append("Single File: ");
                                
                                PbFlagSet<TrioFlag> fileTrioFlags = fixTracingOptions.getFileOptions().getFlags().orDefault(TracingFileOptions.getFlagsDefault());
                                optionsStrBuilder.append(toEventLogInfo(fileTrioFlags));
                                
                                optionsStrBuilder.append(".");
                                break;
                                
                            case SPLIT:
                                optionsStrBuilder.append("Rolling Files: ");
                                
                                PbFlagSet<TrioFlag> splitTrioFlags = fixTracingOptions.getSplitOptions().getFlags().orDefault(TracingSplitOptions.getFlagsDefault());
                                optionsStrBuilder.append(toEventLogInfo(splitTrioFlags));
                                optionsStrBuilder.append(", Count = ");
                                optionsStrBuilder.append(fixTracingOptions.getSplitOptions().getCount().orDefault(TracingSplitOptions.getCountDefault()).intValue());
                                optionsStrBuilder.append(", Size = ");
                                optionsStrBuilder.append(fixTracingOptions.getSplitOptions().getSize().orDefault(TracingSplitOptions.getSizeDefault()).longValue()/1024/1024);
                                optionsStrBuilder.append(" MB.");
                                break;
                                
                            default:
                                throw new UnimplementedEnumError(fixTracingOptions.getSelection());
                        }
                        
                        // Parameter 3 carries ANYNODE_ADMINISTRATION's name. The entry still goes
                        // to the monitor backend.
                        fixBackend.anynodemonBackend().writeEventLog(AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(AnmMonitorEventlogEventIdentifier.TRACE_STARTED).setEventParam1(fixUserDisplayName).setEventParam2(optionsStrBuilder.toString()).setEventParam3(TracingTarget.ANYNODE_ADMINISTRATION.getName()).build());
                    }
                    else
                    {
                        // entry is written to AnynodeMonitor
                        fixBackend.anynodemonBackend().writeEventLog(AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(AnmMonitorEventlogEventIdentifier.TRACE_STOPPED).setEventParam1(fixUserDisplayName).build());
                    }
                }
                
                fixRequest.complete();
                return true;
            }
            
            @Override
            protected void onRelease()
            {
                fixAcquireExclusiveAccessResult.removeEndSignalable(fixClosure.isTask.asSignalable());
                if(intSetTracingOptionsResult != null)
                {
                    intSetTracingOptionsResult.removeEndSignalable(fixClosure.isTask.asSignalable());
                }
                // An operation released before it finishes still answers its request, with service
                // unavailable.
                if(!fixRequest.isCompleted())
                {
                    fixRequest.completeWithServiceUnavailable();
                }
                
                // Releases the administration service's exclusive access with the same token used
                // to acquire it and to set the options.
                fixBackend.anynodeadConfigService().releaseTracingOptionsExclusiveAccess(fixToken);
                
                References.cleanup(fixBackend);
                References.cleanup(fixRequest);
            }
        }
        
        /**
         * Enumerates the target's trace files, then registers a download connection and an event
         * service and answers with the file identifier and count.
         */
        private static final class TraceDownloadOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
        {
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, TraceDownloadOperation.class);
            
            
            private final Imp fixClosure;
            private final Backend<?, ?> fixBackend;
            private final TracingTarget fixTarget;
            private final RpcRequest fixRequest;
            /**
             * Created in the constructor and owned by the operation. Its signalables are removed
             * and the operation's reference is cleaned up in onRelease.
             */
            private final TraceFileEnumeratorService fixEnumeratorService;
            
            /**
             * Null until the enumeration has succeeded. Once it is set, the rest of the same
             * process() call registers the download and completes the request.
             */
            private ResDirectoryEntryMap intTraceFiles = null;
            
            public TraceDownloadOperation(Imp closure, Backend<?, ?> backend, TracingTarget target, RpcRequest request)
            {
                super(SORT);
                
                PbArguments.checkNotNull(closure, "closure");
                PbArguments.checkNotNull(backend, "backend");
                PbArguments.checkNotNull(target, "target");
                PbArguments.checkNotNull(request, "request");
                
                fixClosure = closure;
                fixBackend = References.retain(backend);
                fixTarget = target;
                fixRequest = References.retain(request);
                // The enumerator starts work on construction; its error and end signals wake the
                // task so that process() is run again through the pending operation list.
                fixEnumeratorService = TraceFileEnumeratorService.newInstance(backend, target, fixClosure.isTrs.parentAnchorFactory());
                fixEnumeratorService.addErrorSignalable(fixClosure.isTask.asSignalable());
                fixEnumeratorService.addEndSignalable(fixClosure.isTask.asSignalable());
            }
            
            @Override
            public boolean process()
            {
                // A request completed elsewhere, for example on error, ends the operation;
                // returning true removes it from the pending list.
                if(fixRequest.isCompleted())
                {
                    return true;
                }
                
                if(intTraceFiles == null)
                {
                    // The error state is checked before isEnd so that a failed enumeration is
                    // reported as a failure and never read as a finished result.
                    if(fixEnumeratorService.isError())
                    {
                        fixClosure.isTrs.setNotable();
                        fixClosure.isTrs.append(getClass(), "process", "Downloading trace failed: Error on enumerating files.");
                        fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Enumerating trace files failed."));
                        return true;
                    }
                    
                    if(!fixEnumeratorService.isEnd())
                    {
                        return false;
                    }
                    
                    // An absent map is reported as "no trace files" and is not treated as an
                    // enumeration error; errors are caught by isError before this point.
                    PbOptional<ResDirectoryEntryMap> optTraceFiles = fixEnumeratorService.getValue();
                    if(!optTraceFiles.isPresent())
                    {
                        // This case only appends to the trace and does not mark it notable, unlike
                        // the enumeration error above.
                        fixClosure.isTrs.append(getClass(), "process", "Downloading trace failed: No trace files found.");
                        fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("No trace files available."));
                        return true;
                    }
                    
                    intTraceFiles = optTraceFiles.get();
                }
                
                // Reached only once intTraceFiles is set; every path below completes the request
                // and returns true, so the download is registered at most once per operation.
                IdBasedFileDownloadConnection idBasedConnection = fixClosure.fixTraceDownloadRegistration.newDownload();
                try
                {
                    // Each of the three objects is built from the one before it, and the nested
                    // finally blocks clean them up in reverse order. A failure while building a
                    // later object therefore still releases the earlier ones.
                    TraceDownloadConnection downloadConnection = TraceDownloadConnection.newInstance(fixBackend, fixTarget, idBasedConnection, intTraceFiles);
                    try
                    {
                        // The event service works over the request's event transfer session and is
                        // keyed by the download's file identifier. It traces under the parent
                        // anchor factory of isTrs.
                        TraceDownloadEventService eventService = TraceDownloadEventService.newInstance(fixRequest.eventTransferSession(), downloadConnection, idBasedConnection.getFileIdentifier(), fixClosure.isTrs.parentAnchorFactory());
                        try
                        {
                            eventService.addEndSignalable(fixClosure.isTask.asSignalable());
                            // The builder list keeps its own reference to the event service, so
                            // cleaning up the local reference afterwards does not end the
                            // download; processTraceDownloadEventServices drops it once it reports
                            // its end.
                            fixClosure.intTraceDownloadEventServices.add(eventService);
                        }
                        finally
                        {
                            References.cleanup(eventService);
                        }
                    }
                    finally
                    {
                        References.cleanup(downloadConnection);
                    }
                }
                finally
                {
                    References.cleanup(idBasedConnection);
                }
                
                // The download identifier is read after idBasedConnection was cleaned up, so this
                // line relies only on the identifier value staying readable; the file count is the
                // number of entries the enumerator returned, e.g. 3 files give a count of 3.
                fixRequest.complete(TraceDownloadResponseData.Builder.newInstance(idBasedConnection.getFileIdentifier()).setFileCount(intTraceFiles.size()).build().store());
                return true;
            }
            
            @Override
            protected void onRelease()
            {
                // The signalables are detached first so that a released operation can no longer
                // wake the task; an unfinished request is then answered with service unavailable
                // so the client never waits without a reply.
                fixEnumeratorService.removeErrorSignalable(fixClosure.isTask.asSignalable());
                fixEnumeratorService.removeEndSignalable(fixClosure.isTask.asSignalable());
                if(!fixRequest.isCompleted())
                {
                    fixRequest.completeWithServiceUnavailable();
                }
                
                // The enumerator is cleaned up last, after its signalables were removed above and
                // after the request has been answered.
                References.cleanup(fixBackend);
                References.cleanup(fixRequest);
                References.cleanup(fixEnumeratorService);
            }
        }
    }
}
