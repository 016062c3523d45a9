/*
 * Declares the HTTP module to the PbRuntimeModule runtime as one shared instance. It names the
 * modules it depends on and supplies no startup, halt, shutdown or shutdown-wait functions. Its
 * own startup and shutdown hooks call the Friend startup and shutdown methods of four HTTP client
 * exception classes. The sets and lists are built once as static constants, so each getter returns
 * the same immutable object on every call.
 */
package de.galberex.http;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.base.BaseModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.coding.CodingModule;
import de.galberex.config_status.ConfigStatusModule;
import de.galberex.crypt.CryptModule;
import de.galberex.http.client.HttpClientInvalidStatusCodeException;
import de.galberex.http.client.HttpClientMissingHeaderException;
import de.galberex.http.client.HttpClientProtocolException;
import de.galberex.http.client.MaximumBufferSizeExceededException;
import de.galberex.network.NetworkModule;
import de.galberex.task.TaskModule;
import de.galberex.trace.TraceModule;
import de.galberex.xzwo.XzwoModule;

public final class HttpModule extends PbRuntimeModule {
    /**
     * The sole instance; the private constructor keeps other code from creating more.
     */
    public static final HttpModule INSTANCE = new HttpModule();

    /**
     * Eight modules, returned unchanged by getDependencies; as an immutable set it cannot be
     * altered after the class loads.
     */
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.<PbRuntimeModule> of(BaseModule.INSTANCE, CodingModule.INSTANCE, ConfigStatusModule.INSTANCE,
            NetworkModule.INSTANCE, CryptModule.INSTANCE,
            TaskModule.INSTANCE, TraceModule.INSTANCE, XzwoModule.INSTANCE);

    /**
     * All four lists are empty, so the module adds no function of any of these kinds, and its only
     * lifecycle work is in startupImpl and shutdownImpl.
     */
    private static final ImmutableList<PbRuntimeModule.StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();
    private static final ImmutableList<PbRuntimeModule.HaltFunction> HALT_FUNCTIONS = ImmutableList.of();
    private static final ImmutableList<PbRuntimeModule.ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();
    private static final ImmutableList<PbRuntimeModule.ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

    private HttpModule() {
    }

    /**
     * Runs each exception class's Friend startup hook in turn; shutdownImpl calls the matching
     * shutdown hooks on the same four classes in the same order.
     */
    @Override
    protected void startupImpl() {
        HttpClientInvalidStatusCodeException.Friend.startup();
        HttpClientMissingHeaderException.Friend.startup();
        HttpClientProtocolException.Friend.startup();
        MaximumBufferSizeExceededException.Friend.startup();
    }

    @Override
    protected void shutdownImpl() {
        HttpClientInvalidStatusCodeException.Friend.shutdown();
        HttpClientMissingHeaderException.Friend.shutdown();
        HttpClientProtocolException.Friend.shutdown();
        MaximumBufferSizeExceededException.Friend.shutdown();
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
