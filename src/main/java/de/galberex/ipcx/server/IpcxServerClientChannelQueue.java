package de.galberex.ipcx.server;

import de.galberex.ipcx.IpcxModule;
import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

/**
 * A concurrent queue of {@link IpcxServerClientChannel} objects with a maximal
 * size.
 *
 */
public final class IpcxServerClientChannelQueue
  extends ReferenceCountedObjectConcurrentQueue<IpcxServerClientChannel>
{
  /**
   * The sort of {@link IpcxServerClientChannelQueue} objects.
   */
  public static final ReferenceCountedObjectSort SORT =
    ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerClientChannelQueue.class);
  
  /**
   * Returns a new {@link IpcxServerClientChannelQueue} object with the maximal
   * positive int as size.
   * 
   * @return
   *         a new {@link IpcxServerClientChannelQueue} object
   */
  public static IpcxServerClientChannelQueue newInstance() {
    // With the largest positive int as maximal size, the queue is bounded in name only.
    return new IpcxServerClientChannelQueue(PbIntPositive.MAX_VALUE);
  }
  
  /**
   * Returns a new {@link IpcxServerClientChannelQueue} object of the given
   * maximal size.
   * 
   * @param maxSize
   *          The maximal size
   * 
   * @return
   *         a new {@link IpcxServerClientChannelQueue} object of the given
   *         maximal size
   */
  public static IpcxServerClientChannelQueue newInstance(final PbIntPositive maxSize) {
    // maxSize is a PbIntPositive, so the size limit is always at least 1.
    return new IpcxServerClientChannelQueue(maxSize);
  }
  
  /**
   * The constructor is private, so every queue is created through newInstance.
   */
  private IpcxServerClientChannelQueue(final PbIntPositive maxSize) {
    super(SORT, maxSize);
  }
}
