/*
 * Holds an immutable, ordered list of condition events backed by a Guava ImmutableList, with a
 * matching mutable Builder. `store` serializes the list into a PbStore with one child store per
 * element, keyed by its position. `restore` goes through `Builder.restore`, which rebuilds each
 * child and then builds the list. `copyOf` hands back one shared empty instance whenever the input
 * is empty.
 */
package de.galberex.xzwo.anm_monitor.condition_event;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AmnMonitorConditionEventList extends PbBaseArrayList<AmnMonitorConditionEvent, AmnMonitorConditionEventList.Builder, AmnMonitorConditionEventList> {

  /**
   * A single shared empty list, created once in the static block; `getEmptyInstance` and `copyOf`
   * return it for empty input, so empty results from those paths are the same object.
   */
  private static final AmnMonitorConditionEventList EMPTY_INSTANCE;

  static {
    EMPTY_INSTANCE = new AmnMonitorConditionEventList(ImmutableList.<AmnMonitorConditionEvent>of());
  }


  public static AmnMonitorConditionEventList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }


  /**
   * Rejects null, returns the shared empty instance for an empty collection, and otherwise
   * snapshots the elements into an ImmutableList in iteration order.
   */
  public static AmnMonitorConditionEventList copyOf(final Collection<AmnMonitorConditionEvent> collection) {
    checkNotNull(collection, "collection");
    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    return new AmnMonitorConditionEventList(ImmutableList.copyOf(collection));
  }


  /**
   * Children that fail to restore are skipped by `Builder.restore`, so this never throws
   * PbRestorationException and may return fewer elements than the store has children.
   */
  public static AmnMonitorConditionEventList restore(final PbStore store) {
    return Builder.restore(store).build();
  }


  private AmnMonitorConditionEventList(final ImmutableList<AmnMonitorConditionEvent> conditionEvents) {
    super(conditionEvents);
  }


  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;
    // `index++` preserves list order in the addresses; for three events, the children go to
    // positions 0, 1 and 2, each built with size 3.
    for (final AmnMonitorConditionEvent conditionEvent : list) {
      storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), conditionEvent.store());
    }
    return storeBuilder.build();
  }


  /* (non-Javadoc)
   * @see java.util.Collection#toArray()
   */
  @Override
  public AmnMonitorConditionEvent[] toArray() {
    return list.toArray(new AmnMonitorConditionEvent[size()]);
  }


  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Serializes the whole list on every call, so the text reflects the stored form of every
    // element.
    return store().toString();
  }


  /* (non-Javadoc)
   * @see de.galberex.pb.lists.PbBaseArrayList#copyOfImpl(java.util.List)
   */
  @Override
  protected AmnMonitorConditionEventList copyOfImpl(final List<AmnMonitorConditionEvent> list) {
    // Unlike the static `copyOf`, this always creates a new instance, even for an empty list.
    return new AmnMonitorConditionEventList(ImmutableList.copyOf(list));
  }


  /* (non-Javadoc)
   * @see de.galberex.pb.lists.PbBaseArrayList#copyToBuilderImpl(com.google.common.collect.ImmutableList)
   */
  @Override
  protected AmnMonitorConditionEventList.Builder copyToBuilderImpl(final ImmutableList<AmnMonitorConditionEvent> conditionEvents) {
    return new Builder(conditionEvents);
  }


  public static final class Builder extends PbBaseArrayList.Builder<AmnMonitorConditionEvent,
  AmnMonitorConditionEventList, Builder> {


    public static Builder newInstance() {
      return new Builder();
    }


    public static Builder newInstance(final int initialCapacity) {
      return new Builder(initialCapacity);
    }


    public static Builder copyOf(final Collection<AmnMonitorConditionEvent> collection) {
      return new Builder(collection);
    }


    public static Builder copyOf(final AmnMonitorConditionEventList source) {
      return new Builder(source);
    }


    /**
     * Presizes the builder to the child count and restores the children in the order
     * `store.stores()` yields them. A child whose restore throws PbRestorationException, for
     * example one lacking objectName, is silently left out rather than failing the whole list.
     */
    public static Builder restore(final PbStore store) {
      checkNotNull(store, "store");
      final Builder builder = Builder.newInstance(store.stores().size());
      for (final PbStore conditionEventStore : store.stores()) {
        try {
          builder.add(AmnMonitorConditionEvent.restore(conditionEventStore));
        } catch (final PbRestorationException ignored) {
          // ignore
        }
      }
      return builder;
    }


    private Builder() {
    }


    private Builder(final int initialCapacity) {
      super(initialCapacity);
    }


    private Builder(final Collection<AmnMonitorConditionEvent> collection) {
      super(collection);
    }


    private Builder(final AmnMonitorConditionEventList source) {
      super(source);
    }


    /* (non-Javadoc)
     * @see java.util.Collection#toArray()
     */
    @Override
    public AmnMonitorConditionEvent[] toArray() {
      return list.toArray(new AmnMonitorConditionEvent[size()]);
    }


    public PbStore store() {
      // Builds an immutable list first, so the serialized form matches what `build().store()`
      // gives.
      return build().store();
    }


    /* (non-Javadoc)
     * @see de.galberex.pb.lists.PbBaseArrayList.Builder#copyOfImpl(java.util.List)
     */
    @Override
    protected Builder copyOfImpl(final List<AmnMonitorConditionEvent> list) {
      return copyOf(list);
    }


    /* (non-Javadoc)
     * @see de.galberex.pb.lists.PbBaseArrayList.Builder#copyToListImpl(java.util.ArrayList)
     */
    @Override
    protected AmnMonitorConditionEventList copyToListImpl(final ArrayList<AmnMonitorConditionEvent> list) {
      // Goes through the list's static `copyOf`, so an empty builder yields the shared empty
      // instance.
      return AmnMonitorConditionEventList.copyOf(list);
    }
  }
}
