/*
 * Runtime module that wires this package into the IPCX framework. startupImpl loads the native
 * library, registers restore factories for the property types, registers factories keyed by
 * options or provider class, starts the std default factories and adds the std channel server.
 * haltImpl stops the std singletons. shutdownImpl undoes the startup steps in roughly reverse
 * order, removing the server first and unloading the native library last, so nothing registered
 * can still reach native code after it is gone.
 */
package de.galberex.ipcx_ws;

import de.galberex.ipcx.client.IpcxClientChannelEstablisher;
import de.galberex.ipcx.client.IpcxClientChannelEstablisherOptionsProvider;
import de.galberex.ipcx.handshake.IpcxHandshakeServerCredentialsContainer;
import de.galberex.ipcx.std.IpcxStdEndpointServerDefaultFactory;
import de.galberex.ipcx_ws.client.IpcxWsClientChannelEstablisherFactory;
import de.galberex.ipcx_ws.client.IpcxWsClientChannelEstablisherOptionsProvider;
import de.galberex.ipcx_ws.client.IpcxWsClientChannelEstablisherOptionsProviderFactory;
import de.galberex.ipcx_ws.client.IpcxWsClientEndpointEstablisherOptions;
import de.galberex.ipcx_ws.handshake.IpcxWsHandshakeServerCredentialsContainerFactory;
import de.galberex.ipcx_ws.std.IpcxWsStdChannelServer;
import de.galberex.ipcx_ws.std.IpcxWsStdChannelServerDefaultFactory;
import de.galberex.ipcx_ws.std.IpcxWsStdClientEndpointEstablisher;
import de.galberex.ipcx_ws.std.IpcxWsStdClientEndpointEstablisherDefaultFactory;
import de.galberex.ipcx_ws.std.IpcxWsStdClientEndpointEstablisherRootOptionsProvider;
import de.galberex.ipcx_ws.std.IpcxWsStdClientEndpointEstablisherRootOptionsProviderDefaultFactory;
import de.galberex.pb.jna.PbJnaModule;
import de.galberex.pb.runtime.PbRuntimeModule;

public final class IpcxWsModule extends PbRuntimeModule {
    public static final IpcxWsModule INSTANCE = new IpcxWsModule();

    /**
     * Wraps the native module pointer; only valid while IpcxWsJnaLibrary is registered.
     */
    public static PbJnaModule module() {
        return PbJnaModule.wrap(IpcxWsJnaLibrary.j_ipcx_wsModule());
    }

    private IpcxWsModule() {

    }

    protected void startupImpl() {
        // Comes first so the native binding exists before any later step might use it.
        IpcxWsJnaLibrary._startup();

        IpcxWsChannelProperties._startup();

        IpcxWsClientEndpointEstablisherOptions._startup();

        IpcxWsRequestProperties._startup();

        // Registers three factories. The first maps the options class to its provider factory, and
        // the other two are keyed by that provider class, so a client options object resolves to a
        // provider and then to an establisher and credentials container.
        IpcxClientChannelEstablisherOptionsProvider.Implementations.registerFactory(IpcxWsClientEndpointEstablisherOptions.class, IpcxWsClientChannelEstablisherOptionsProviderFactory.newInstance());
        IpcxClientChannelEstablisher.Implementations.registerFactory(IpcxWsClientChannelEstablisherOptionsProvider.class, new IpcxWsClientChannelEstablisherFactory());
        IpcxHandshakeServerCredentialsContainer.Implementations.registerFactory(IpcxWsClientChannelEstablisherOptionsProvider.class, new IpcxWsHandshakeServerCredentialsContainerFactory());

        IpcxWsStdClientEndpointEstablisherDefaultFactory._startup();
        IpcxWsStdClientEndpointEstablisherRootOptionsProviderDefaultFactory._startup();

        IpcxWsStdChannelServerDefaultFactory._startup();

        // Comes last, after the std channel server default factory has started.
        IpcxStdEndpointServerDefaultFactory.addServer(IpcxWsStdChannelServer.instance);

    }

    protected void haltImpl() {
        // Stops the std singletons' activity; their factories stay registered until shutdownImpl.
        IpcxWsStdClientEndpointEstablisher.instance._halt();
        IpcxWsStdClientEndpointEstablisherRootOptionsProvider.instance._halt();

        IpcxWsStdChannelServer.instance._halt();
    }

    protected void shutdownImpl() {
        // Removes the server before its default factory is shut down, the reverse of the startup
        // order.
        IpcxStdEndpointServerDefaultFactory.removeServer(IpcxWsStdChannelServer.instance);

        IpcxWsStdClientEndpointEstablisherDefaultFactory._shutdown();
        IpcxWsStdClientEndpointEstablisherRootOptionsProviderDefaultFactory._shutdown();

        IpcxWsStdChannelServerDefaultFactory._shutdown();

        IpcxClientChannelEstablisherOptionsProvider.Implementations.deregisterFactory(IpcxWsClientEndpointEstablisherOptions.class);
        IpcxClientChannelEstablisher.Implementations.deregisterFactory(IpcxWsClientChannelEstablisherOptionsProvider.class);
        IpcxHandshakeServerCredentialsContainer.Implementations.deregisterFactory(IpcxWsClientChannelEstablisherOptionsProvider.class);

        IpcxWsChannelProperties._shutdown();
        IpcxWsClientEndpointEstablisherOptions._shutdown();
        IpcxWsRequestProperties._shutdown();

        // Unregistered last, so the earlier deregistrations run while the native binding still
        // exists.
        IpcxWsJnaLibrary._shutdown();
    }
}
