/*
 * Singleton runtime module that declares its dependencies and lifecycle hooks to the
 * PbRuntimeModule base. It depends on PbModule, XzwoJnaModule and XzwoModule. On startup,
 * startupImpl calls NoOpTraceAnchorFactory._startup, and the module lists
 * LoggingToTraceForwarder's startup function. On shutdown, shutdownImpl calls
 * NoOpTraceAnchorFactory._shutdown, and the module lists the shutdown functions of the forwarder
 * and of Trace.
 */
package de.galberex.trace;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.xzwo.XzwoModule;
import de.galberex.xzwo_jna.XzwoJnaModule;

public final class TraceModule extends PbRuntimeModule {

    /**
     * The constructor is private, so this is the only instance; TraceAnchor.SORT refers to it.
     */
    public static final TraceModule INSTANCE = new TraceModule();

    /**
     * Returned unchanged by getDependencies.
     */
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.<PbRuntimeModule> of(
            PbModule.INSTANCE, XzwoJnaModule.INSTANCE, XzwoModule.INSTANCE);

    private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList
            .<StartupFunction> of(LoggingToTraceForwarder.MODULE_STARTUP);

    /**
     * Empty, like the shutdown-wait list, so this module adds no halt or shutdown-wait functions.
     */
    private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.<HaltFunction> of();

    /**
     * ImmutableList keeps this order, with the forwarder's shutdown function ahead of Trace's.
     */
    private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.<ShutdownFunction> of(
            LoggingToTraceForwarder.MODULE_SHUTDOWN, Trace.MODULE_SHUTDOWN);

    private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList
            .<ShutdownWaitFunction> of();

    private TraceModule() {
        super();
    }

    @Override
    public ImmutableSet<PbRuntimeModule> getDependencies() {
        return DEPENDENCIES;
    }

    @Override
    protected void startupImpl() {
        NoOpTraceAnchorFactory._startup();
    }

    @Override
    protected void shutdownImpl() {
        // Mirrors startupImpl for the same factory class.
        NoOpTraceAnchorFactory._shutdown();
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

}
