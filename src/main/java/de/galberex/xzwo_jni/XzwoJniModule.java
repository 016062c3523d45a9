/*
 * Declares a singleton runtime module that lists four modules it depends on and contributes a
 * single startup function from SystemInterfaces, with empty halt, shutdown and shutdown-wait
 * lists. Each overridden getter returns the same static immutable collection on every call.
 */
package de.galberex.xzwo_jni;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.crypt.CryptModule;
import de.galberex.network.NetworkModule;
import de.galberex.pb.PbModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.xzwo.XzwoModule;
import de.galberex.xzwo_jni.jvm.in.SystemInterfaces;

public final class XzwoJniModule extends PbRuntimeModule {
    
    /**
     * Static fields initialise in textual order, so this instance is built before the collections
     * below are assigned, and they are still null while the constructor runs.
     */
    public static final XzwoJniModule INSTANCE = new XzwoJniModule();
    
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
            PbModule.INSTANCE,
            NetworkModule.INSTANCE,
            CryptModule.INSTANCE,
            XzwoModule.INSTANCE);
    
    /**
     * This is the only phase list with an entry; the halt and shutdown lists below are empty.
     */
    private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of(
            SystemInterfaces.MODULE_STARTUP);
    
    private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();
    
    private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();
    
    private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();
    
    /**
     * Private so that INSTANCE stays the only instance.
     */
    private XzwoJniModule() { }
    
    @Override
    public ImmutableSet<PbRuntimeModule> getDependencies() { return DEPENDENCIES; }
    
    @Override
    protected ImmutableList<StartupFunction> getStartupFunctions() { return STARTUP_FUNCTIONS; }
    
    @Override
    protected ImmutableList<HaltFunction> getHaltFunctions() { return HALT_FUNCTIONS; }
    
    @Override
    protected ImmutableList<ShutdownFunction> getShutdownFunctions() { return SHUTDOWN_FUNCTIONS; }
    
    @Override
    protected ImmutableList<ShutdownWaitFunction> getShutdownWaitFunctions() { return SHUTDOWN_WAIT_FUNCTIONS; }
    
}
