package de.galberex.tr_ipcxs;

import de.galberex.ipcx.Ipcx;
import de.galberex.pb.PbOptional;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.tr_ipcx.TrIpcxFunctions;
import de.galberex.tr_ipcxs.std.TrIpcxsStdTracingService;
import de.galberex.tr_ipcxs.std.TrIpcxsStdTracingServiceDefaultFactory;

/**
 * Runtime module for the tracing service; registers the four tracing option functions with the IPC
 * layer on startup and removes them on shutdown.
 */
public final class TrIpcxsModule
     extends PbRuntimeModule {
    
    public static final TrIpcxsModule INSTANCE = new TrIpcxsModule();
    
    
    private TrIpcxsModule() {
        super();
    }
    
    
    @Override
    protected boolean startupImpl() {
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
        
        return true;
    }
    
    @Override
    protected void haltImpl() {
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
