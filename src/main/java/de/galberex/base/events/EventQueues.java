package de.galberex.base.events;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.base.BaseModule;
import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectFactory;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

import java.util.Collection;
import java.util.Set;

/**
 * Reference counted set of {@link EventQueue}s.
 */
public final class EventQueues
    extends PbRcBaseObjectSet<EventQueue, EventQueues.Builder, EventQueues> {

  /**
   * The {@link ReferenceCountedObjectSort} for {@link EventQueues}.
   */
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(BaseModule.INSTANCE, EventQueues.class);

  /**
   * Create a new empty instance of an {@link EventQueues}.
   *
   * @return the new instance.
   */
  public static EventQueues newEmptyInstance() {
    // Each call returns a fresh instance; no instance is shared.
    return new EventQueues(ImmutableSet.of());
  }

  /**
   * Create a new instance of an {@link EventQueues}.
   * 
   * @param eventQueues array of {@link EventQueue}s.
   * @return the new instance.
   */
  public static EventQueues newInstance(EventQueue... eventQueues) {
    // Duplicate queues in the array are collapsed into one element.
    return new EventQueues(ImmutableSet.copyOf(eventQueues));
  }

  /**
   * Offer an {@link Event} to the specified set of {@link EventQueue}s.
   *
   * @param objects the set of {@link EventQueue}s, not <code>null</code>.
   * @param event the {@link Event} to offer, not <code>null</code>.
   */
  private static void offerEvent(Set<EventQueue> objects, Event event) {
    if (objects.isEmpty()) {
      return;
    }
    for (final EventQueue object : objects) {
      object.offer(event);
    }
  }

  /**
   * Offer an {@link Event} to the specified set of {@link EventQueue}s.
   *
   * @param objects the set of {@link EventQueue}s, not <code>null</code>.
   * @param eventFactory the {@link Event.Factory} to create the {@link Event} to offer, not <code>null</code>.
   */
  private static void offerEvent(Set<EventQueue> objects, Event.Factory eventFactory) {
    // The factory is checked before the empty test, so a null factory fails even when there are no
    // queues.
    PbArguments.checkNotNull(eventFactory, "eventFactory");
    // With no queues, no event is created at all.
    if (objects.isEmpty()) {
      return;
    }
    final Event event = eventFactory.newInstance();
    try {
      for (final EventQueue object : objects) {
        object.offer(event);
      }
    } finally {
      // Releases the reference from newInstance. Queues hold the event only if offer retained it.
      References.cleanup(event);
    }
  }

  /**
   * Constructor.
   * 
   * @param set The {@link ImmutableSet} of {@link EventQueue}s, not <code>null</code>.
   */
  private EventQueues(ImmutableSet<EventQueue> set) {
    // base
    super(SORT, set);
  }

  /**
   * Offer an {@link Event} to all of the {@link EventQueue}s.
   *
   * @param event the {@link Event} to offer, not <code>null</code>.
   */
  public void offerEvent(Event event) {
    offerEvent(this.objects, event);
  }

  /**
   * Offer an {@link Event} to all of the {@link EventQueue}s.
   *
   * @param eventFactory the {@link Event.Factory} to create the {@link Event} to offer, not <code>null</code>.
   */
  public void offerEvent(Event.Factory eventFactory) {
    offerEvent(this.objects, eventFactory);
  }

  @Override
  protected EventQueues copyOfImpl(ImmutableSet<EventQueue> objects) {
    return new EventQueues(objects);
  }

  @Override
  protected Builder copyToBuilderImpl(ImmutableSet<EventQueue> objects) {
    return new Builder(objects);
  }

  /**
   * {@link Builder} for {@link EventQueues}.
   */
  public final static class Builder
      extends PbRcBaseObjectSet.Builder<EventQueue, EventQueues, Builder> {

    /**
     * The {@link ReferenceCountedObjectSort} for {@link EventQueues.Builder}.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(BaseModule.INSTANCE, EventQueues.Builder.class);

    /**
     * Create a new instance of an {@link EventQueues.Builder}.
     *
     * @return a new instance of {@link EventQueues.Builder}.
     */
    public static EventQueues.Builder newInstance() {
      return new EventQueues.Builder();
    }

    /**
     * Create a new instance of an {@link EventQueues.Builder}.
     *
     * @param set the {@link Set} of {@link EventQueue}s to use as a starting point, not <code>null</code>.
     * @return a new instance of {@link EventQueues.Builder}.
     */
    public static EventQueues.Builder newInstance(Set<EventQueue> set) {
      return new EventQueues.Builder(set);
    }

    /**
     * Empty constructor.
     */
    private Builder() {
      // base
      super(SORT);
    }

    /**
     * Simple constructor.
     *
     * @param set the {@link Set} of {@link EventQueue}s to use as a starting point, not <code>null</code>.
     */
    private Builder(Set<EventQueue> set) {
      // base
      super(SORT, set);
    }

    /**
     * Simple constructor.
     *
     * @param collection the {@link Collection} of {@link EventQueue}s to use as a starting point, not <code>null</code>.
     */
    private Builder(Collection<EventQueue> collection) {
      // base
      super(SORT, collection);
    }

    /**
     * Simple constructor.
     *
     * @param source the source of {@link EventQueue}s to use as a starting point, not <code>null</code>.
     */
    private Builder(EventQueues source) {
      // base
      super(SORT, source);
    }

    /**
     * Offer an {@link Event} to all of the {@link EventQueue}s.
     *
     * @param event the {@link Event} to offer, not <code>null</code>.
     */
    public void offerEvent(Event event) {
      // The builder keeps its queues as map keys, so events go to the key set.
      EventQueues.offerEvent(this.objects.keySet(), event);
    }

    /**
     * Offer an {@link Event} to all of the {@link EventQueue}s.
     *
     * @param eventFactory the {@link Event.Factory} to create the {@link Event} to offer, not <code>null</code>.
     */
    public void offerEvent(Event.Factory eventFactory) {
      EventQueues.offerEvent(this.objects.keySet(), eventFactory);
    }

    @Override
    protected Builder copyOfImpl(Set<EventQueue> set) {
      return new Builder(set);
    }

    @Override
    protected EventQueues copyToSetImpl(Set<EventQueue> set) {
      // Copies the builder contents, so later changes to the builder do not affect the built set.
      return new EventQueues(ImmutableSet.copyOf(set));
    }

  }

  /**
   * Mark interface for {@link Factory}s producing {@link EventQueues}.
   */
  public static interface Factory
      extends ReferenceCountedObjectFactory<EventQueues> {

    /** Singleton instance for a {@link Factory} producing empty {@link EventQueues}s. */
    public static final Factory EMPTY_INSTANCE = () -> EventQueues.newEmptyInstance();

  }

}
