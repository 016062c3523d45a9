/*
 * Declares the runtime module that owns the system originator. It depends on BaseModule and
 * registers one startup and one shutdown function, both taken from SystemOriginator, with no halt
 * or shutdown-wait work. Each list is built once, and the overridden getters hand the same
 * immutable instances back to the PbRuntimeModule base.
 */
package de.galberex.originator;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.base.BaseModule;
import de.galberex.pb.runtime.PbRuntimeModule;

public final class OriginatorModule extends PbRuntimeModule {
    
    /**
     * Assigned before the lists below, so when building them starts SystemOriginator's
     * initialization, its SORT already sees this non-null instance.
     */
    public static final OriginatorModule INSTANCE = new OriginatorModule();
    
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
            (PbRuntimeModule) BaseModule.INSTANCE);

    private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of(
        SystemOriginator.MODULE_STARTUP);
    
    private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();

    private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of(
        SystemOriginator.MODULE_SHUTDOWN);

    private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

    /**
     * Private so INSTANCE stays the only module object.
     */
    private OriginatorModule() {
    }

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
}
