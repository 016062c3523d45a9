package de.galberex.ipcx;

import de.galberex.pb.PbIntPositive;
import de.galberex.pb.rc.PbRcObjectConcurrentQueue;
import de.galberex.pb.rc.PbRcObjectSort;

public final class IpcxEndpointQueue extends PbRcObjectConcurrentQueue<IpcxEndpoint> {
   public static final PbRcObjectSort SORT =
         PbRcObjectSort.newInstance(IpcxModule.INSTANCE, IpcxEndpointQueue.class);

   public static IpcxEndpointQueue newInstance() {
      // Without a size argument the queue is bounded only by PbIntPositive.MAX_VALUE.
      return new IpcxEndpointQueue(PbIntPositive.MAX_VALUE);
   }

   public static IpcxEndpointQueue newInstance(final PbIntPositive maxSize) {
      return new IpcxEndpointQueue(maxSize);
   }

   private IpcxEndpointQueue(final PbIntPositive maxSize) {
      super(SORT, maxSize);
   }
}
