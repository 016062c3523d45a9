/*
 * Declares the crypt package's runtime module as one shared instance. It names four prerequisite
 * modules and contributes no startup, halt, shutdown or shutdown-wait functions. Each getter
 * returns the same prebuilt immutable collection on every call.
 */
package de.galberex.crypt;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.task.TaskModule;
import de.galberex.trace.TraceModule;
import de.galberex.xzwo.XzwoModule;

public final class CryptModule
extends PbRuntimeModule {

    /**
     * This is the only instance, because the private constructor below prevents any other from
     * being created.
     */
    public static final CryptModule INSTANCE = new CryptModule();
    /**
     * The fixed set of modules declared as prerequisites, built once when the class loads.
     */
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
            PbModule.INSTANCE,
            TaskModule.INSTANCE,
            TraceModule.INSTANCE,
            XzwoModule.INSTANCE
            );
    /**
     * All four lifecycle lists are empty, so this module adds no work to any lifecycle phase.
     */
    private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();
    private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();
    private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();
    private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

    private CryptModule() {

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
