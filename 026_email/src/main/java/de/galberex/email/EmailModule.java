/*
 * Registers the email code as a runtime module of the Pb framework. A single shared instance
 * declares PbModule as its dependency and supplies empty startup, halt, shutdown and shutdown-wait
 * function lists, so the module adds no lifecycle work of its own.
 */
package de.galberex.email;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbModule;
import de.galberex.pb.runtime.PbRuntimeModule;

public final class EmailModule extends PbRuntimeModule {

    public static final EmailModule INSTANCE = new EmailModule();

    /**
     * Returned by getDependencies, and holds PbModule as the only declared dependency.
     */
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
            PbModule.INSTANCE
    );
    /**
     * Each lifecycle list below is empty, so the matching getter returns a list with no functions.
     */
    private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of(

    );
    private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of(

    );
    private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of(

    );
    private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of(

    );

    /**
     * Private so that INSTANCE stays the only object of this class.
     */
    private EmailModule() {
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
