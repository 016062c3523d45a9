/*
 * Builds the server-side handshake plugin for a client channel. The factory is a reference-counted
 * object with no fields; its sort comes from SORT and is handed to the base class when it is
 * constructed. Because the constructor is private, callers obtain a factory only through
 * newInstance. Each call to newServerPlugin builds a new IpcxHandshakeClient from the arguments it
 * receives, so no plugin is shared between calls and the factory itself holds no references to the
 * plugins it creates.
 */
package de.galberex.ipcx.handshake;

import de.galberex.ipcx.IpcxEndpointPluginDb;
import de.galberex.ipcx.IpcxModule;
import de.galberex.ipcx.server.IpcxServerChannelServer;
import de.galberex.ipcx.server.IpcxServerClientChannel;
import de.galberex.ipcx.server.IpcxServerEndpointPlugin;
import de.galberex.ipcx.server.IpcxServerEndpointPluginFactory;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Server-side factory that creates one IpcxHandshakeClient plugin per client channel; it keeps no
 * state of its own between calls.
 */
public final class IpcxHandshakeClientPluginFactory
        extends
            BaseReferenceCountedObject
        implements IpcxServerEndpointPluginFactory {

    //----------------------------------------------------------------------------
    // static
    //----------------------------------------------------------------------------

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            IpcxModule.INSTANCE,
            IpcxHandshakeClientPluginFactory.class);

    //----------------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------------

    public static IpcxHandshakeClientPluginFactory newInstance() {
        // Every call allocates a new factory; because the constructor is private, this is the only
        // way code outside the class can obtain one, and the caller owns the reference that is
        // returned.
        return new IpcxHandshakeClientPluginFactory();
    }

    //----------------------------------------------------------------------------
    // Private methods
    //----------------------------------------------------------------------------

    private IpcxHandshakeClientPluginFactory() {
        // Hands SORT to the reference-counting base class, so every instance is tagged with the
        // sort built from IpcxModule.INSTANCE and this class.
        super(SORT);
    }

    //----------------------------------------------------------------------------
    // IpcxHandshakeClientPluginFactory
    //----------------------------------------------------------------------------

    @Override
    public IpcxServerEndpointPlugin newServerPlugin(
            final PbRcContextMap contextDb,
            final IpcxEndpointPluginDb pluginDb,
            final IpcxServerClientChannel channel,
            final IpcxServerChannelServer channelServer,
            final TraceAnchorFactory anchorFactory) {

        // Only the channel, channel server and anchor factory are used; the context map and plugin
        // database arguments are ignored here.
        return IpcxHandshakeClient.newInstance(
                channel,
                channelServer,
                anchorFactory);
    }

}
