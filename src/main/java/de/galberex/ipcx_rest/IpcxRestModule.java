/*
 * Singleton runtime module that wires the REST IPC layer into the web server and the endpoint
 * servers. startupImpl starts the package's static parts, then registers the HTTP session plugin
 * factory with the web server factory and the channel server with the endpoint factory. haltImpl
 * asserts the halt signal, removes the plugin factory and halts both shared instances.
 * shutdownImpl removes the channel server and shuts the static parts down in close to reverse
 * order. Other code hooks into halting through addHaltSignalable and removeHaltSignalable.
 */
package de.galberex.ipcx_rest;

import com.google.common.collect.ImmutableSet;

import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.ipcx.IpcxModule;
import de.galberex.ipcx.std.IpcxStdEndpointServerDefaultFactory;
import de.galberex.ipcx_rest.std.IpcxRestStdChannelServer;
import de.galberex.ipcx_rest.std.IpcxRestStdChannelServerDefaultFactory;
import de.galberex.ipcx_rest.std.IpcxRestStdHttpSessionPluginFactory;
import de.galberex.ipcx_rest.std.IpcxRestStdHttpSessionPluginFactoryDefaultFactory;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.web_server.WebServerModule;
import de.galberex.web_server.std.WebServerStdServerDefaultFactory;

public final class IpcxRestModule extends PbRuntimeModule {
    /**
     * The only instance, since the constructor is private.
     */
    public static final IpcxRestModule INSTANCE = new IpcxRestModule();

    private IpcxRestModule() {}

    /**
     * Asserted when the module halts, so tasks that must stop with the module (the WebSocket
     * responders) learn of it.
     */
    private final Signal extHaltSignal = Signal.newInstance();

    public void addHaltSignalable(final Signalable signalable) {
        extHaltSignal.addSignalable(signalable);
    }

    public void removeHaltSignalable(final Signalable signalable) {
        extHaltSignal.removeSignalable(signalable);
    }

    /** The modules whose registries startupImpl adds to (the web server's plugins, the endpoint servers). */
    @Override
    public ImmutableSet<PbRuntimeModule> getDependencies() {
        return ImmutableSet.<PbRuntimeModule>of(IpcxModule.INSTANCE, WebServerModule.INSTANCE);
    }

    @Override
    protected void startupImpl() {
        // The static parts are started before the plugin factory and the channel server are
        // registered, so both are set up before the web server or endpoint factory can reach them.
        IpcxRest._startup();
        IpcxRestStdChannelServerDefaultFactory._startup();
        IpcxRestStdHttpSessionPluginFactoryDefaultFactory._startup();
        WebServerStdServerDefaultFactory.addPluginFactory(IpcxRestStdHttpSessionPluginFactory.instance);
        IpcxRestChannelProperties._startup();
        IpcxRestRequestProperties._startup();
        IpcxStdEndpointServerDefaultFactory.addServer(IpcxRestStdChannelServer.instance);
    }

    @Override
    protected void haltImpl() {
        // Asserted before anything is removed or halted, so registered signalables are told first.
        extHaltSignal.setAsserted();
        // The plugin factory is withdrawn at halt, not at shutdown, so the web server stops
        // receiving it before the session plugin factory itself halts.
        WebServerStdServerDefaultFactory.removePluginFactory(IpcxRestStdHttpSessionPluginFactory.instance);
        IpcxRestStdChannelServer.instance._halt();
        IpcxRestStdHttpSessionPluginFactory.instance._halt();
    }

    @Override
    protected void shutdownImpl() {
        // The channel server leaves the endpoint factory before the static parts it was started
        // alongside are shut down.
        IpcxStdEndpointServerDefaultFactory.removeServer(IpcxRestStdChannelServer.instance);
        IpcxRestChannelProperties._shutdown();
        IpcxRestRequestProperties._shutdown();
        IpcxRestStdChannelServerDefaultFactory._shutdown();
        IpcxRestStdHttpSessionPluginFactoryDefaultFactory._shutdown();
        IpcxRest._shutdown();
    }
}
