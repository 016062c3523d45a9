/*
 * Declares the RPC package to the runtime module system: getDependencies reports eight other
 * modules, and the startup and shutdown hooks call startup and shutdown on the Friend of eleven
 * client-session exception classes and of RpcOriginator2. Every startup, halt, shutdown and
 * shutdown-wait list is empty, so apart from those two hooks and the dependency set the module
 * contributes nothing of its own.
 */
package de.galberex.rpc;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.base.BaseModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.originator.OriginatorModule;
import de.galberex.servlet.ServletModule;
import de.galberex.task.TaskModule;
import de.galberex.trace.TraceModule;
import de.galberex.usr.UsrModule;
import de.galberex.web_server.WebServerModule;
import de.galberex.xzwo.XzwoModule;

/**
 * Runtime module for the RPC package; a singleton reached through INSTANCE, with no startup, halt
 * or shutdown functions of its own.
 */
public final class RpcModule extends PbRuntimeModule {
    /**
     * Built during class initialization, before DEPENDENCIES and the lists below are assigned;
     * this works because the private constructor reads no static field, and a constructor that did
     * would see null there.
     */
    public static final RpcModule INSTANCE = new RpcModule();

    /**
     * Modules listed here are declared as dependencies of this module through getDependencies.
     */
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES
            = ImmutableSet.of(BaseModule.INSTANCE,
                              OriginatorModule.INSTANCE,
                              ServletModule.INSTANCE,
                              TaskModule.INSTANCE,
                              TraceModule.INSTANCE,
                              UsrModule.INSTANCE,
                              WebServerModule.INSTANCE,
                              XzwoModule.INSTANCE);

    /**
     * Each empty immutable list is created once and returned by every getter call, so callers
     * share it and cannot add to it.
     */
    private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();
    private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();
    private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();
    private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

    private RpcModule() {
    }

    /**
     * Every exception Friend started here is also shut down in shutdownImpl in the same order; a
     * new exception type needs a line in both methods.
     */
    @Override
    protected void startupImpl() {
        RpcClientSessionException.Friend.startup();
        RpcClientSessionBadRequestException.Friend.startup();
        RpcClientSessionChannelSessionEndException.Friend.startup();
        RpcClientSessionConflictException.Friend.startup();
        RpcClientSessionInternalServerException.Friend.startup();
        RpcClientSessionInvocationException.Friend.startup();
        RpcClientSessionInvocationStatusCodeException.Friend.startup();
        RpcClientSessionProtocolException.Friend.startup();
        RpcClientSessionServiceUnavailableException.Friend.startup();
        RpcClientSessionTimeoutException.Friend.startup();
        RpcClientSessionUnsupportedException.Friend.startup();
        RpcOriginator2.Friend.startup();
    }

    @Override
    protected void shutdownImpl() {
        // Shutdown runs in start order, not in reverse, so RpcOriginator2 is the last to stop as
        // well as the last to start.
        RpcClientSessionException.Friend.shutdown();
        RpcClientSessionBadRequestException.Friend.shutdown();
        RpcClientSessionChannelSessionEndException.Friend.shutdown();
        RpcClientSessionConflictException.Friend.shutdown();
        RpcClientSessionInternalServerException.Friend.shutdown();
        RpcClientSessionInvocationException.Friend.shutdown();
        RpcClientSessionInvocationStatusCodeException.Friend.shutdown();
        RpcClientSessionProtocolException.Friend.shutdown();
        RpcClientSessionServiceUnavailableException.Friend.shutdown();
        RpcClientSessionTimeoutException.Friend.shutdown();
        RpcClientSessionUnsupportedException.Friend.shutdown();
        RpcOriginator2.Friend.shutdown();
    }

    /**
     * Returns the one shared set; ImmutableSet.of keeps the listed order when iterated and drops
     * repeats, so listing a module twice has no effect.
     */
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
