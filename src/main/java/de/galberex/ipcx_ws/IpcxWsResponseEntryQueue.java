/*
 * Concurrent queue of response entries; the no-argument factory bounds it only by
 * PbIntPositive.MAX_VALUE, the other by the given positive size.
 */
package de.galberex.ipcx_ws;

import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbIntPositive;

public final class IpcxWsResponseEntryQueue
    extends PbConcurrentQueue<IpcxWsResponseEntry>
{
  public static IpcxWsResponseEntryQueue newInstance()
  {
    return new IpcxWsResponseEntryQueue(PbIntPositive.MAX_VALUE);
  }

  public static IpcxWsResponseEntryQueue newInstance(PbIntPositive maxSize)
  {
    return new IpcxWsResponseEntryQueue(maxSize);
  }

  private IpcxWsResponseEntryQueue(PbIntPositive maxSize)
  {
    super(maxSize);
  }
}
