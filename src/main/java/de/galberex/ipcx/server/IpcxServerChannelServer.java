package de.galberex.ipcx.server;

import de.galberex.base.Signalable;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

/**
 * A channel server of an IPCX server.
 * 
 * It finds the {@link IpcxServerClientChannel} object for a connected client.
 * 
 */
public interface IpcxServerChannelServer
  extends PbRcObject
{
  /**
   * Completes the trace anchor of the channel server.
   */
  void
    completeAnchor(TraceAnchorFactory anchorFactory);
  
  /**
   * Registers the channel queue.
   * 
   * @param channelQueue
   *          The channel queue
   */
  void
    addChannelQueue(IpcxServerClientChannelQueue channelQueue);
  
  /**
   * Unregisters the channel queue.
   * 
   * @param channelQueue
   *          The channel queue
   */
  void
    removeChannelQueue(IpcxServerClientChannelQueue channelQueue);
  
  /**
   * Returns the client channel object for the given identifier.
   * 
   * @param remoteAddress
   *          The identifier of the client channel
   * 
   * @return the client channel object for the given identifier
   */
  PbOptional<IpcxServerClientChannel>
    findChannel(PbIdentifier remoteAddress);

  IpcxServerClientChannelSet
    getChannels();

  void
    addChannelsUpdatedSignalable(Signalable signalable);

  void
    removeChannelsUpdatedSignalable(Signalable signalable);
}
