/*
 * Registers the IPCx part of the runtime as a singleton module that declares PbModule as its only
 * dependency and supplies no startup, halt, shutdown or shutdown-wait functions. Its own work runs
 * in the lifecycle hooks: startupImpl calls PbIpcxJnaLibrary._startup, shutdownImpl calls
 * PbIpcxJnaLibrary._shutdown, and haltImpl does nothing.
 */
package de.galberex.pb_ipcx;

import de.galberex.pb.runtime.PbRuntimeModule;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import de.galberex.pb.PbModule;
import de.galberex.pb_ipcx.jna.PbIpcxJnaLibrary;

/** Module that provides IPCx. */
public final class PbIpcxModule extends PbRuntimeModule
{
// === Module =================================================================

    public static final PbIpcxModule INSTANCE = new PbIpcxModule();

    /**
     * Built once and returned by getDependencies on every call, so all callers see the same
     * immutable set.
     */
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
        PbModule.INSTANCE);

    /**
     * These four lists are empty and shared across calls; the module acts only through the Impl
     * hooks below.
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
     * Private so INSTANCE stays the only instance.
     */
    private PbIpcxModule() { }

// === PbRuntimeModule ========================================================

    @Override
    protected void startupImpl()
    {
        // A failing _startup surfaces as a thrown exception.
        PbIpcxJnaLibrary._startup();
    }
    
    /**
     * Halting releases nothing here; only shutdownImpl calls into the library's teardown.
     */
    @Override
    protected void haltImpl() { }

    @Override
    protected void shutdownImpl()
    {
        // Pairs with the _startup call made in startupImpl.
        PbIpcxJnaLibrary._shutdown();
    }
}
