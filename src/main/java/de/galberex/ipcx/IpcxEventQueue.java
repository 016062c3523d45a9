/*
 * Queue of serialized event stores built on PbConcurrentQueue with a positive size limit. The
 * no-argument factory uses PbIntPositive.MAX_VALUE as that limit.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbStore;

public final class IpcxEventQueue extends PbConcurrentQueue<PbStore> {

  public static IpcxEventQueue newInstance() {
    return new IpcxEventQueue( PbIntPositive.MAX_VALUE);
  }

  public static IpcxEventQueue newInstance( final PbIntPositive maxSize) {
    return new IpcxEventQueue( maxSize);
  }

  private IpcxEventQueue( final PbIntPositive maxSize) {
    super( maxSize);
  }

}
