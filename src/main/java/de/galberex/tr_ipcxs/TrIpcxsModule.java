/*
 * Hooks the tracing service into the runtime module lifecycle. The four per-phase function lists
 * are all empty, so the work happens in the startupImpl, haltImpl and shutdownImpl overrides.
 * Startup brings up the standard tracing service factory and then registers one new handler object
 * per TrIpcxFunctions name. Halt asks the standard service instance to halt. Shutdown deregisters
 * the same four names and shuts the factory down last, so the two phases run in opposite order.
 */
package de.galberex.tr_ipcxs;

import de.galberex.ipcx.Ipcx;
import de.galberex.pb.PbOptional;
import de.galberex.pb.runtime.PbRuntimeModule;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import de.galberex.pb.PbModule;
import de.galberex.task.TaskModule;
import de.galberex.trace.TraceModule;
import de.galberex.ipcx.IpcxModule;
import de.galberex.tr_ipcx.TrIpcxModule;
import de.galberex.tr_ipcx.TrIpcxFunctions;
import de.galberex.tr_ipcxs.std.TrIpcxsStdTracingService;
import de.galberex.tr_ipcxs.std.TrIpcxsStdTracingServiceDefaultFactory;

/**
 * Runtime module for the tracing service; registers the four tracing option functions with the IPC
 * layer on startup and removes them on shutdown.
 */
public final class TrIpcxsModule
     extends PbRuntimeModule {
    
    /**
     * Sole instance, since the constructor is private; the reference-counted object sorts of the
     * tracing service name it as their module.
     */
    public static final TrIpcxsModule INSTANCE = new TrIpcxsModule();

    /**
     * Returned as is by getDependencies; it includes the IPC module that startup registers with
     * and the module that defines the function names used there.
     */
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
        PbModule.INSTANCE,
        TaskModule.INSTANCE,
        TraceModule.INSTANCE,
        IpcxModule.INSTANCE,
        TrIpcxModule.INSTANCE);

    /**
     * None of the four phases adds extra functions; each getter below returns its shared empty
     * list.
     */
    private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();
    private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();
    private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();
    private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

    @Override
    public ImmutableSet<PbRuntimeModule> getDependencies() {
        return DEPENDENCIES;
    }

    @Override
    protected ImmutableList<StartupFunction> getStartupFunctions() {
        return STARTUP_FUNCTIONS;
    }

    @Override
    protected ImmutableList<HaltFunction> getHaltFunctions() {
        return HALT_FUNCTIONS;
    }

    @Override
    protected ImmutableList<ShutdownFunction> getShutdownFunctions() {
        return SHUTDOWN_FUNCTIONS;
    }

    @Override
    protected ImmutableList<ShutdownWaitFunction> getShutdownWaitFunctions() {
        return SHUTDOWN_WAIT_FUNCTIONS;
    }
    
    
    /**
     * Private so that INSTANCE stays the only module object.
     */
    private TrIpcxsModule() {
        super();
    }
    
    
    @Override
    protected void startupImpl() {
        // The factory starts before any function is registered, because each registered function
        // looks up the standard tracing service instance when it is invoked.
        TrIpcxsStdTracingServiceDefaultFactory._startup();
        
        Ipcx.registerFunction(TrIpcxFunctions.TRACING_GET_OPTIONS_FUNCTION,
                new TrIpcxsTracingGetOptionsFunc(),
                PbOptional.empty());
        Ipcx.registerFunction(TrIpcxFunctions.TRACING_SET_OPTIONS_FUNCTION,
                new TrIpcxsTracingSetOptionsFunc(),
                PbOptional.empty());
        Ipcx.registerFunction(TrIpcxFunctions.TRACING_REGISTER_OPTIONS_FUNCTION,
                new TrIpcxsTracingRegisterOptionsUpdatedEventFunc(),
                PbOptional.empty());
        Ipcx.registerFunction(TrIpcxFunctions.TRACING_DEREGISTER_OPTIONS_FUNCTION,
                new TrIpcxsTracingDeregisterOptionsUpdatedEventFunc(),
                PbOptional.empty());
    }
    
    @Override
    protected void haltImpl() {
        // Halting only forwards to the standard service instance; the IPC functions stay
        // registered until shutdownImpl runs.
        TrIpcxsStdTracingService.instance._halt();
    }
    
    @Override
    protected void shutdownImpl() {
        // Deregistration happens before the factory shuts down, so no request can reach a service
        // that is already gone.
        Ipcx.deregisterFunction(TrIpcxFunctions.TRACING_GET_OPTIONS_FUNCTION);
        Ipcx.deregisterFunction(TrIpcxFunctions.TRACING_SET_OPTIONS_FUNCTION);
        Ipcx.deregisterFunction(TrIpcxFunctions.TRACING_REGISTER_OPTIONS_FUNCTION);
        Ipcx.deregisterFunction(TrIpcxFunctions.TRACING_DEREGISTER_OPTIONS_FUNCTION);
        
        TrIpcxsStdTracingServiceDefaultFactory._shutdown();
    }
    
}
