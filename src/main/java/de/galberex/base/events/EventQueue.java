package de.galberex.base.events;

import de.galberex.base.BaseModule;
import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

/**
 * Concurrent queue of {@link Event}s.
 */
public final class EventQueue
    extends ReferenceCountedObjectConcurrentQueue<Event> {

  /**
   * The {@link ReferenceCountedObjectSort} for {@link EventQueue}.
   */
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(BaseModule.INSTANCE, EventQueue.class);

  /**
   * Create a new instance of an {@link EventQueue} with {@link Increment#MAX_VALUE} capacity.
   *
   * @return a new instance of an {@link EventQueue}.
   */
  public static EventQueue newInstance() {
    // Without an argument the queue is bounded only by Increment.MAX_VALUE.
    return new EventQueue(PbIntPositive.MAX_VALUE);
  }

  /**
   * Create a new instance of an {@link EventQueue}.
   *
   * @param maxSize the maximum amount of events to buffer.
   * @return a new instance of an {@link EventQueue}.
   */
  public static EventQueue newInstance(PbIntPositive maxSize) {
    return new EventQueue(maxSize);
  }

  /**
   * Constructor.
   *
   * @param maxSize the maximum amount of events to buffer.
   */
  private EventQueue(PbIntPositive maxSize) {
    // Every event queue uses the same SORT whatever its capacity.
    super(SORT, maxSize);
  }


}
