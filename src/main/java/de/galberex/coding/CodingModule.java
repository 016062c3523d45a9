/*
 * Registers the coding package as a single runtime module whose only declared dependency is the
 * base module and which adds no startup, halt, shutdown or shutdown-wait work; the runtime reads
 * these through the overridden getters.
 */
package de.galberex.coding;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.base.BaseModule;
import de.galberex.pb.runtime.PbRuntimeModule;

public final class CodingModule extends PbRuntimeModule {

    public static final CodingModule INSTANCE;

    /**
     * Built once in the static block and returned as the same immutable objects on every call, so
     * no caller can change this module's lifecycle.
     */
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES;
    private static final ImmutableList<PbRuntimeModule.StartupFunction> STARTUP_FUNCTIONS;
    private static final ImmutableList<PbRuntimeModule.HaltFunction> HALT_FUNCTIONS;
    private static final ImmutableList<PbRuntimeModule.ShutdownFunction> SHUTDOWN_FUNCTIONS;
    private static final ImmutableList<PbRuntimeModule.ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS;

    static {
        INSTANCE = new CodingModule();

        // ImmutableSet.of with one argument yields a one-member set holding the base module.
        DEPENDENCIES = ImmutableSet.of(BaseModule.INSTANCE);
        STARTUP_FUNCTIONS = ImmutableList.of();
        HALT_FUNCTIONS = ImmutableList.of();
        SHUTDOWN_FUNCTIONS = ImmutableList.of();
        SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();
    }

    /**
     * Private so that INSTANCE stays the only object of this class.
     */
    private CodingModule() {
    }

    @Override
    public ImmutableSet<PbRuntimeModule> getDependencies() {
        return DEPENDENCIES;
    }

    @Override
    protected ImmutableList<PbRuntimeModule.StartupFunction> getStartupFunctions() {
        return STARTUP_FUNCTIONS;
    }

    @Override
    protected ImmutableList<PbRuntimeModule.HaltFunction> getHaltFunctions() {
        return HALT_FUNCTIONS;
    }

    @Override
    protected ImmutableList<PbRuntimeModule.ShutdownFunction> getShutdownFunctions() {
        return SHUTDOWN_FUNCTIONS;
    }

    @Override
    protected ImmutableList<PbRuntimeModule.ShutdownWaitFunction> getShutdownWaitFunctions() {
        return SHUTDOWN_WAIT_FUNCTIONS;
    }
}
