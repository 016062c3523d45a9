/*
 * Declares a runtime module as one shared instance that lists the modules it depends on and adds
 * no startup, halt, shutdown or shutdown-wait functions. Each getter returns a fixed immutable
 * collection, so repeated calls always give the same contents.
 */
package de.galberex.anynodeucma;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.base.BaseModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.coding.CodingModule;
import de.galberex.trace.TraceModule;
import de.galberex.xzwo.XzwoModule;

public final class AnynodeucmaModule extends PbRuntimeModule {

    public static final AnynodeucmaModule INSTANCE = new AnynodeucmaModule();

    /**
     * ImmutableSet.of drops the repeated TraceModule entry, so this set holds four modules, not
     * five.
     */
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
            BaseModule.INSTANCE,
            CodingModule.INSTANCE,
            TraceModule.INSTANCE,
            TraceModule.INSTANCE,
            XzwoModule.INSTANCE
    );

    /**
     * Empty lists here, shared by every call to the matching getter, mean this module contributes
     * no functions of these four kinds.
     */
    private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();

    private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();

    private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();

    private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

    /**
     * Private, so INSTANCE stays the only object of this class.
     */
    private AnynodeucmaModule() {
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
