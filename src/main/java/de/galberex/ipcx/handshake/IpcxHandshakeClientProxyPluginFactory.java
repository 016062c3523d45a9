/*
 * Builds the client-side handshake proxy for a channel. The factory is a reference-counted object
 * with no fields and is created only through newInstance. Each call to newClientPlugin delegates
 * to IpcxHandshakeClientProxy.newInstance, which constructs an Imp that retains the channel and
 * wraps it in a proxy. Each call therefore yields a separate proxy whose handshake requests are
 * queued and sent on that proxy's own task, and the factory keeps no reference to any proxy it
 * returns.
 */
package de.galberex.ipcx.handshake;

import de.galberex.ipcx.IpcxEndpointPluginDb;
import de.galberex.ipcx.IpcxModule;
import de.galberex.ipcx.client.IpcxClientChannel;
import de.galberex.ipcx.client.IpcxClientChannelEstablisherOptionsProvider;
import de.galberex.ipcx.client.IpcxClientEndpointPlugin;
import de.galberex.ipcx.client.IpcxClientEndpointPluginFactory;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Client-side factory that creates one IpcxHandshakeClientProxy per client channel; it keeps no
 * state of its own.
 */
public final class IpcxHandshakeClientProxyPluginFactory
        extends
            BaseReferenceCountedObject
        implements IpcxClientEndpointPluginFactory {

    //----------------------------------------------------------------------------
    // static
    //----------------------------------------------------------------------------

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            IpcxModule.INSTANCE,
            IpcxHandshakeClientProxyPluginFactory.class);

    //----------------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------------

    public static IpcxHandshakeClientProxyPluginFactory newInstance() {
        // The private constructor makes this the only entry point from outside the class; each
        // call returns a fresh factory, whose reference then belongs to the caller.
        return new IpcxHandshakeClientProxyPluginFactory();
    }

    //----------------------------------------------------------------------------
    // Private methods
    //----------------------------------------------------------------------------

    private IpcxHandshakeClientProxyPluginFactory() {
        // Registers the instance with the reference-counting base class under SORT, which is built
        // from IpcxModule.INSTANCE and this class.
        super(SORT);
    }

    //----------------------------------------------------------------------------
    // IpcxHandshakeClientProxyPluginFactory
    //----------------------------------------------------------------------------

    @Override
    public IpcxClientEndpointPlugin newClientPlugin(
            final PbRcContextMap contextDb,
            final IpcxEndpointPluginDb pluginDb,
            final IpcxClientChannel channel,
            final IpcxClientChannelEstablisherOptionsProvider<?> channelEstablisherOptionsProvider,
            final TraceAnchorFactory anchorFactory) {

        // Only the channel and anchor factory are passed on; the other arguments are ignored.
        return IpcxHandshakeClientProxy.newInstance(channel, anchorFactory);
    }

}
