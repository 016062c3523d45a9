/*
 * Registers the anynode runtime module as a single shared instance that depends on the PbModule
 * and XzwoModule instances. It provides no startup, halt, shutdown or shutdown-wait functions, so
 * each lifecycle getter returns an empty list.
 */
package de.galberex.anynode;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.xzwo.XzwoModule;

/**
 * Anynode dependent functions and runtime functions.
 * 
 */
public final class AnynodeModule extends PbRuntimeModule {
    /**
     * Shared instance; the constructor is private, so other code cannot create further instances.
     */
    public static final AnynodeModule INSTANCE = new AnynodeModule();

    /**
     * Modules listed here are returned as the dependencies of this module.
     */
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(PbModule.INSTANCE, XzwoModule.INSTANCE);

    /**
     * All four lifecycle lists are empty immutable lists, created once and reused on every getter
     * call.
     */
    private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();
    private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();
    private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();
    private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

    /**
     * Private so that INSTANCE remains the way to reach this module.
     */
    private AnynodeModule() {
    }

    @Override
    public ImmutableSet<PbRuntimeModule> getDependencies() {
        return DEPENDENCIES;
    }

    protected ImmutableList<StartupFunction> getStartupFunctions() {
        return STARTUP_FUNCTIONS;
    }

    protected ImmutableList<HaltFunction> getHaltFunctions() {
        return HALT_FUNCTIONS;
    }

    protected ImmutableList<ShutdownFunction> getShutdownFunctions() {
        return SHUTDOWN_FUNCTIONS;
    }

    protected ImmutableList<ShutdownWaitFunction> getShutdownWaitFunctions() {
        return SHUTDOWN_WAIT_FUNCTIONS;
    }
}
