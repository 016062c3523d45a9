/*
 * Module singleton that wires the web server into the runtime. It names the modules it depends on
 * and runs lifecycle hooks for the connection originator and for the standard server, token
 * service, auth filter and CSRF filter factories. startupImpl and shutdownImpl touch the same five
 * classes in opposite order, while haltImpl acts on the running standard server and token service
 * instances. All four function lists are empty, so the Impl overrides carry all of the lifecycle
 * work. INSTANCE is also the module passed to PbRcObjectSort for WebServerConnectorUpdatedEvent.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.crypt.CryptModule;
import de.galberex.http.HttpModule;
import de.galberex.originator.OriginatorModule;
import de.galberex.pb.PbModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.task.TaskModule;
import de.galberex.trace.TraceModule;
import de.galberex.usr.UsrModule;
import de.galberex.web_server.std.WebServerStdAuthWebFilterDefaultFactory;
import de.galberex.web_server.std.WebServerStdCsrfWebFilterDefaultFactory;
import de.galberex.web_server.std.WebServerStdOneTimeTokenService;
import de.galberex.web_server.std.WebServerStdOneTimeTokenServiceDefaultFactory;
import de.galberex.web_server.std.WebServerStdServer;
import de.galberex.web_server.std.WebServerStdServerDefaultFactory;
import de.galberex.xzwo.XzwoModule;
import de.galberex.xzwo_jna.XzwoJnaModule;

/**
 * Runtime module singleton for the web server; it declares its dependency modules and starts the
 * web server's default factories and restore factory (the plugin and service registries).
 */
public final class WebServerModule
        extends PbRuntimeModule {

    /**
     * This is the only instance, because the constructor is private.
     */
    public static final WebServerModule INSTANCE = new WebServerModule();

    /**
     * Modules this module needs, handed to the runtime through getDependencies.
     */
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES
            = ImmutableSet.of(
                    PbModule.INSTANCE,
                    CryptModule.INSTANCE,
                    HttpModule.INSTANCE,
                    OriginatorModule.INSTANCE,
                    TaskModule.INSTANCE,
                    TraceModule.INSTANCE,
                    UsrModule.INSTANCE,
                    XzwoModule.INSTANCE,
                    XzwoJnaModule.INSTANCE);

    /**
     * This list and the three below are empty, so no extra startup, halt, shutdown or wait
     * functions run beyond the Impl overrides.
     */
    private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS
            = ImmutableList.of();

    private static final ImmutableList<HaltFunction> HALT_FUNCTIONS
            = ImmutableList.of();

    private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS
            = ImmutableList.of();

    private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS
            = ImmutableList.of();

    private WebServerModule() {
    }

    @Override
    protected void startupImpl() {
        // Starts the originator first, then the server, token service, auth filter and CSRF filter
        // factories. shutdownImpl reverses this order, so each part is shut down before anything
        // that was started ahead of it.
        WebServerConnectionOriginator._startup();
        WebServerStdServerDefaultFactory._startup();
        WebServerStdOneTimeTokenServiceDefaultFactory._startup();
        WebServerStdAuthWebFilterDefaultFactory._startup();
        WebServerStdCsrfWebFilterDefaultFactory._startup();
    }

    /**
     * Releases the standard web server and one-time token service, so the unload does not wait
     * for them.
     */
    @Override
    protected void haltImpl() {
        WebServerStdServer.instance._halt();
        WebServerStdOneTimeTokenService.instance._halt();
    }

    @Override
    protected void shutdownImpl() {
        // Exact reverse of startupImpl; keep the two sequences mirrored when adding or removing a
        // factory.
        WebServerStdCsrfWebFilterDefaultFactory._shutdown();
        WebServerStdAuthWebFilterDefaultFactory._shutdown();
        WebServerStdOneTimeTokenServiceDefaultFactory._shutdown();
        WebServerStdServerDefaultFactory._shutdown();
        WebServerConnectionOriginator._shutdown();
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
