package de.galberex.xzwo_system.an_standby;

import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.xzwo_system.XzwoSystemModule;

/**
 * The class {@link AnStandbySlaveStatusIpcProxyUpdatedEventQueue} is an
 * {@link PbRcObjectConcurrentQueue} of
 * {@link AnStandbySlaveStatusIpcProxyUpdatedEvent}s.
 */
public final class AnStandbySlaveStatusIpcProxyUpdatedEventQueue
    extends ReferenceCountedObjectConcurrentQueue<AnStandbySlaveStatusIpcProxyUpdatedEvent> {

  /**
   * {@link PbRcObjectSort} {@link #SORT} of the class
   * {@link AnStandbySlaveStatusIpcProxyUpdatedEventQueue}.
   */
  public static final ReferenceCountedObjectSort SORT =
    ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, AnStandbySlaveStatusIpcProxyUpdatedEventQueue.class);


  /**
   * Returns a newly created {@link AnStandbySlaveStatusIpcProxyUpdatedEventQueue}.
   * 
   * @return The newly created
   *         {@link AnStandbySlaveStatusIpcProxyUpdatedEventQueue}.
   */
  public static AnStandbySlaveStatusIpcProxyUpdatedEventQueue newInstance() {
    // With no size given, the limit is the largest positive int, so in practice the queue is
    // unbounded.
    return new AnStandbySlaveStatusIpcProxyUpdatedEventQueue(PbIntPositive.MAX_VALUE);
  }

  /**
   * Returns a newly created {@link AnStandbySlaveStatusIpcProxyUpdatedEventQueue}.
   * 
   * @param maxSize The
   *          {@link AnStandbySlaveStatusIpcProxyUpdatedEventQueue} maximum
   *          size. Must not be {@code null}.
   * @return The newly created
   *         {@link AnStandbySlaveStatusIpcProxyUpdatedEventQueue}.
   */
  public static AnStandbySlaveStatusIpcProxyUpdatedEventQueue newInstance(PbIntPositive maxSize) {
    return new AnStandbySlaveStatusIpcProxyUpdatedEventQueue(maxSize);
  }

  /**
   * The size bound is enforced by the base concurrent queue.
   */
  private AnStandbySlaveStatusIpcProxyUpdatedEventQueue(PbIntPositive maxSize) {
    super(SORT, maxSize);
  }

}
