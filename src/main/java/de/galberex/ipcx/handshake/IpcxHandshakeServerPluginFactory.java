/*
 * Builds an IpcxHandshakeServer plugin for each client endpoint that asks this factory for one.
 * newClientPlugin first makes a credentials container from the channel establisher's options
 * provider and the trace anchor factory. It then creates the server for the given channel with
 * that container and returns the server to the caller. Of its parameters, only the channel, the
 * options provider and the anchor factory are used. Instances come only from newInstance, because
 * the constructor is private, and they are reference counted under SORT.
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
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

/**
 * The plugin factory for the {@link IpcxHandshakeServer} plugin.
 * 
 * The plugin opens a handshake server on each IPCX client channel.
 *
 */
public final class IpcxHandshakeServerPluginFactory
  extends BaseReferenceCountedObject
  implements
    IpcxClientEndpointPluginFactory
{
  /**
   * The sort of {@link IpcxHandshakeServerPluginFactory} objects.
   */
  public static final ReferenceCountedObjectSort SORT =
    ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxHandshakeServerPluginFactory.class);
  
  /**
   * Returns a new {@link IpcxHandshakeServerPluginFactory} object.
   * 
   * @return
   *         a new {@link IpcxHandshakeServerPluginFactory} object
   */
  public static IpcxHandshakeServerPluginFactory newInstance() {
    return new IpcxHandshakeServerPluginFactory();
  }
  
  private IpcxHandshakeServerPluginFactory() {
    super(SORT);
  }
  
  @Override
  public IpcxClientEndpointPlugin
    newClientPlugin(final PbRcContextMap contextDb,
                    final IpcxEndpointPluginDb pluginDb,
                    final IpcxClientChannel channel,
                    final IpcxClientChannelEstablisherOptionsProvider< ? > channelEstablisherOptionsProvider,
                    final TraceAnchorFactory anchorFactory)
  {
    // The container is created for each call, so every plugin gets its own container, built from
    // the options of the channel being established.
    IpcxHandshakeServerCredentialsContainer serverCredentialsContainer =
      IpcxHandshakeServerCredentialsContainer.Implementations.newInstance(channelEstablisherOptionsProvider,
        anchorFactory);
    try {
      return IpcxHandshakeServer.newInstance(channel, serverCredentialsContainer, anchorFactory);
    } finally {
      // Cleans up only this method's own reference to the container, and it runs whether
      // newInstance returns or throws. The returned server is not cleaned up here, so its
      // reference goes to the caller.
      References.cleanup(serverCredentialsContainer);
    }
  }
}
