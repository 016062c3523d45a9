/*
 * Concurrent, reference-counted queue of IpcxEndpoint objects whose maximum size is fixed when it
 * is constructed.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

public final class IpcxEndpointQueue extends ReferenceCountedObjectConcurrentQueue<IpcxEndpoint> {
   public static final ReferenceCountedObjectSort SORT =
         ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxEndpointQueue.class);

   public static IpcxEndpointQueue newInstance() {
      // Without a size argument the queue is bounded only by PbIntPositive.MAX_VALUE.
      return new IpcxEndpointQueue(PbIntPositive.MAX_VALUE);
   }

   /**
    * Lets the caller choose the maximum size given to the base queue, instead of the
    * PbIntPositive.MAX_VALUE default.
    */
   public static IpcxEndpointQueue newInstance(final PbIntPositive maxSize) {
      return new IpcxEndpointQueue(maxSize);
   }

   private IpcxEndpointQueue(final PbIntPositive maxSize) {
      super(SORT, maxSize);
   }
}
