/*
 * Provides a singleton runtime module that names three modules it depends on and, in its startup
 * and shutdown hooks, starts and shuts down the static state of three exception classes.
 * startupImpl and shutdownImpl call those classes in the same order. No extra startup, halt,
 * shutdown or shutdown-wait functions are registered, since each list getter returns a shared
 * empty list.
 */
package de.galberex.xzwo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.coding.CodingModule;
import de.galberex.pb.PbModule;
import de.galberex.pb.PbModuleNameInvalidException;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.platform.PlatformModule;
import de.galberex.cry.pkey.CryInvalidPkeyPrivateException;
import de.galberex.cry.pkey.CryInvalidPkeyPublicException;

/**
 * Module for xzwo.
 */
public final class XzwoModule extends PbRuntimeModule {

    /**
     * Instance of {@link XzwoModule}.
     */
    public static final XzwoModule INSTANCE = new XzwoModule();
    /**
     * getDependencies returns this same immutable set on every call.
     */
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(PbModule.INSTANCE, CodingModule.INSTANCE, PlatformModule.INSTANCE);
    private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();
    private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();
    private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();
    private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

    /**
     * The private constructor means code outside this class cannot create a second instance beyond
     * INSTANCE.
     */
    private XzwoModule() {
    }

    @Override
    protected void startupImpl() {
        CryInvalidPkeyPrivateException.Friend.startup();
        CryInvalidPkeyPublicException.Friend.startup();
        PbModuleNameInvalidException._startup();
    }

    @Override
    protected void shutdownImpl() {
        // Shutdown runs in the same order as startup, not in reverse.
        CryInvalidPkeyPrivateException.Friend.shutdown();
        CryInvalidPkeyPublicException.Friend.shutdown();
        PbModuleNameInvalidException._shutdown();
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
