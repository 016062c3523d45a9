/*
 * Creates IPC-X websocket channel establishers through the generic establisher factory interface,
 * passing the options provider and the trace parent straight to the establisher's factory method.
 */
package de.galberex.ipcx_ws.client;

import de.galberex.ipcx.client.IpcxClientChannelEstablisher;
import de.galberex.ipcx.client.IpcxClientChannelEstablisherFactory;
import de.galberex.ipcx.client.IpcxClientChannelEstablisherOptionsProvider;
import de.galberex.trace.TraceAnchorFactory;

/** Factory implementation for inter-process channel (IPC-X) over websocket (WS) channel
  * establishers. */
public final class IpcxWsClientChannelEstablisherFactory
  implements IpcxClientChannelEstablisherFactory {

  public IpcxClientChannelEstablisher newInstance(
      IpcxClientChannelEstablisherOptionsProvider<?> channelOptionsProvider,
      TraceAnchorFactory trsParent) {

    // The provider must be a websocket establisher options provider; any other type makes this
    // cast throw ClassCastException.
    return IpcxWsClientChannelEstablisher.newInstance(
      (IpcxWsClientChannelEstablisherOptionsProvider)channelOptionsProvider, trsParent);
  }
}
