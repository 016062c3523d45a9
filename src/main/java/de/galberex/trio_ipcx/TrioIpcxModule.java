/*
 * A runtime module that only declares PbModule and IpcxModule as its dependencies, and supplies
 * empty startup, halt, shutdown and shutdown-wait function lists plus empty startup and shutdown
 * hooks.
 */
package de.galberex.trio_ipcx;

import de.galberex.pb.runtime.PbRuntimeModule;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import de.galberex.pb.PbModule;
import de.galberex.ipcx.IpcxModule;

/**
 * Singleton module; its constructor is private, so INSTANCE is the only object.
 */
public final class TrioIpcxModule extends PbRuntimeModule {
    public static final TrioIpcxModule INSTANCE = new TrioIpcxModule();

    /**
     * Built once when the class loads; getDependencies returns this same immutable set on every
     * call, so callers cannot change it.
     */
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
        PbModule.INSTANCE,
        IpcxModule.INSTANCE);

    /**
     * The four lifecycle lists are empty immutable constants, so each getter returns the same
     * zero-length list instead of creating one per call.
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

    private TrioIpcxModule() {
    }

    /**
     * Empty body: the module runs no startup work of its own.
     */
    @Override
    protected void startupImpl() {
    }

    /**
     * Likewise empty: the module runs no shutdown work of its own.
     */
    @Override
    protected void shutdownImpl() {
    }

}
