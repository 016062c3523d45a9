package de.galberex.coding;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.base.BaseModule;
import de.galberex.base.refcount.RuntimeModule;

/**
 * Runtime module for the coding package; it depends only on the base module and registers no
 * startup, halt, shutdown or shutdown-wait work.
 */
public final class CodingModule extends RuntimeModule {

    public static final CodingModule INSTANCE;

    private static final ImmutableSet<RuntimeModule> DEPENDENCIES;
    private static final ImmutableList<RuntimeModule.StartupFunction> STARTUP_FUNCTIONS;
    private static final ImmutableList<RuntimeModule.HaltFunction> HALT_FUNCTIONS;
    private static final ImmutableList<RuntimeModule.ShutdownFunction> SHUTDOWN_FUNCTIONS;
    private static final ImmutableList<RuntimeModule.ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS;

    static {
        // INSTANCE is assigned before the other fields, so any code that reads the getters during
        // this construction sees null until the block ends.
        INSTANCE = new CodingModule();

        // Listing the base module here makes it a dependency of this module.
        DEPENDENCIES = ImmutableSet.of(BaseModule.INSTANCE);
        STARTUP_FUNCTIONS = ImmutableList.of();
        HALT_FUNCTIONS = ImmutableList.of();
        SHUTDOWN_FUNCTIONS = ImmutableList.of();
        SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();
    }

    private CodingModule() {
    }

    @Override
    public ImmutableSet<RuntimeModule> getDependencies() {
        return DEPENDENCIES;
    }

    @Override
    protected ImmutableList<RuntimeModule.StartupFunction> getStartupFunctions() {
        return STARTUP_FUNCTIONS;
    }

    @Override
    protected ImmutableList<RuntimeModule.HaltFunction> getHaltFunctions() {
        return HALT_FUNCTIONS;
    }

    @Override
    protected ImmutableList<RuntimeModule.ShutdownFunction> getShutdownFunctions() {
        return SHUTDOWN_FUNCTIONS;
    }

    @Override
    protected ImmutableList<RuntimeModule.ShutdownWaitFunction> getShutdownWaitFunctions() {
        return SHUTDOWN_WAIT_FUNCTIONS;
    }
}
