/*
 * Registers the config status package as a runtime module that depends on the base and trace
 * modules and adds no startup, halt, shutdown or shutdown-wait steps; each getter hands back a
 * shared immutable constant.
 */
package de.galberex.config_status;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.base.BaseModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.trace.TraceModule;

public final class ConfigStatusModule extends PbRuntimeModule {
    private ConfigStatusModule() {
    }

    /**
     * The static fields below are assigned only after INSTANCE is built, in textual order; this
     * works because the private constructor reads none of them.
     */
    public final static ConfigStatusModule INSTANCE = new ConfigStatusModule();

    private final static ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.<PbRuntimeModule>of(BaseModule.INSTANCE, TraceModule.INSTANCE);

    @Override
    public ImmutableSet<PbRuntimeModule> getDependencies() {
        return DEPENDENCIES;
    }

    @Override
    protected ImmutableList<StartupFunction> getStartupFunctions() {
        return STARTUP_FUNCTIONS;
    }

    private final static ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();

    @Override
    protected ImmutableList<HaltFunction> getHaltFunctions() {
        return HALT_FUNCTIONS;
    }

    private final static ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();

    @Override
    protected ImmutableList<ShutdownFunction> getShutdownFunctions() {
        return SHUTDOWN_FUNCTIONS;
    }

    private final static ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();

    @Override
    protected ImmutableList<ShutdownWaitFunction> getShutdownWaitFunctions() {
        return SHUTDOWN_WAIT_FUNCTIONS;
    }

    private final static ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();
}
