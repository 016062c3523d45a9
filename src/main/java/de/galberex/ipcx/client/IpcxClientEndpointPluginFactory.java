package de.galberex.ipcx.client;

import de.galberex.ipcx.IpcxEndpointPluginDb;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Client plugin factory for one {@link IpcxClientEndpoint}.
 *
 */
public interface IpcxClientEndpointPluginFactory
    extends
        PbRcObject {

  /**
   * Instantiates a new {@link IpcxClientEndpointPlugin}.
   *
   * @param contextMap contains the context objects available to this
   *        {@link IpcxClientEndpointPlugin}.
   * @param pluginDb is the plugin database used to create this
   *        {@link IpcxClientEndpointPlugin}.
   * @param channel is the channel used to create this
   *        {@link IpcxClientEndpointPlugin}.
   * @param optionsProvider options provider to obtain the options to create
   *        this {@link IpcxClientEndpointPlugin}.
   * @param anchorFactory to create trace anchors.
   *
   * @return a new instance.
   *
   * @throws NullPointerException if any argument is null.
   */
  public IpcxClientEndpointPlugin newClientPlugin(
      PbRcContextMap contextMap,
      IpcxEndpointPluginDb pluginDb,
      IpcxClientChannel channel,
      IpcxClientChannelEstablisherOptionsProvider<?> optionsProvider,
      TraceAnchorFactory anchorFactory);

}
