/*
 * Holds an ordered, immutable list of routing target templates and converts it to and from an
 * array-shaped PbStore. Lists come from the static factories, from restore or from the nested
 * Builder, and the factories return the shared empty instance for empty input. restore hands off
 * to Builder.restore, which rebuilds one template per sub-store in store order, and store writes
 * them back in list order, so element order is kept across a store and restore. The copyOfImpl and
 * copyToBuilderImpl hooks, with the builder's copyToListImpl, let the base list class switch
 * between list and builder forms.
 */
package de.galberex.anfe_ipcx.routing_domain;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Every path to the private constructor passes an ImmutableList, which is what keeps instances
 * from changing after construction.
 */
public final class AnfeIpcxRoutingTargetTemplateList
  extends
  PbBaseArrayList<AnfeIpcxRoutingTargetTemplate, AnfeIpcxRoutingTargetTemplateList.Builder, AnfeIpcxRoutingTargetTemplateList> {
  /**
   * Shared empty list returned for every empty of() or copyOf() call.
   */
  private static final AnfeIpcxRoutingTargetTemplateList EMPTY_INSTANCE = new AnfeIpcxRoutingTargetTemplateList(ImmutableList.of());
  public static AnfeIpcxRoutingTargetTemplateList getEmptyInstance() { return EMPTY_INSTANCE; }
  public static AnfeIpcxRoutingTargetTemplateList of(final AnfeIpcxRoutingTargetTemplate ... elements) {
    PbArguments.checkNotNull(elements, "elements");
    if (elements.length == 0) {
      return getEmptyInstance();
    }
    // Copies the array with ImmutableList, which also rejects null elements.
    return new AnfeIpcxRoutingTargetTemplateList(ImmutableList.copyOf(elements));
  }
  /**
   * A null collection fails the argument check. Any other input is copied, so later changes to the
   * caller's collection do not show in this list.
   */
  public static AnfeIpcxRoutingTargetTemplateList copyOf(final Collection<AnfeIpcxRoutingTargetTemplate> collection) {
    PbArguments.checkNotNull(collection, "collection");
    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    return new AnfeIpcxRoutingTargetTemplateList(ImmutableList.copyOf(collection));
  }
  public static AnfeIpcxRoutingTargetTemplateList restore(final PbStore store) {
    return Builder.restore(store).build();
  }
  private AnfeIpcxRoutingTargetTemplateList(ImmutableList<AnfeIpcxRoutingTargetTemplate> list) {
    super(list);
  }
  /**
   * Array store with one entry per template, in list order, matching the order restore reads them.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
    for (AnfeIpcxRoutingTargetTemplate element : list) {
      storeBuilder.appendStore(element.store());
    }
    return storeBuilder.build();
  }
  @Override
  public AnfeIpcxRoutingTargetTemplate[] toArray() {
    // The array is presized to size(), so it comes back with exactly that length and element type,
    // and it is a fresh array on each call.
    return list.toArray(new AnfeIpcxRoutingTargetTemplate[size()]);
  }
  @Override
  public String toString() {
    // Text form is the store rendering, so it follows the stored shape.
    return store().toString();
  }
  @Override
  protected AnfeIpcxRoutingTargetTemplateList copyOfImpl(List<AnfeIpcxRoutingTargetTemplate> list) {
    // Unlike copyOf, this does not fall back to the shared empty instance, so an empty input gives
    // a new object.
    return new AnfeIpcxRoutingTargetTemplateList(ImmutableList.copyOf(list));
  }
  @Override
  protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxRoutingTargetTemplate> list) {
    // An ImmutableList is a Collection, so this resolves to the Builder(Collection) constructor.
    return new Builder(list);
  }
  public static final class Builder
    extends
    PbBaseArrayList.Builder<AnfeIpcxRoutingTargetTemplate, AnfeIpcxRoutingTargetTemplateList, AnfeIpcxRoutingTargetTemplateList.Builder> {
    public static Builder newInstance() {
      return new Builder();
    }
    public static Builder newInstance(final int initialCapacity) {
      return new Builder(initialCapacity);
    }
    public static Builder copyOf(final Collection<AnfeIpcxRoutingTargetTemplate> collection) {
      return new Builder(collection);
    }
    public static Builder copyOf(final AnfeIpcxRoutingTargetTemplateList source) {
      return new Builder(source);
    }
    public static Builder restore(final PbStore store) {
      // A null store fails here, before store.length() or store.stores() is read.
      PbArguments.checkNotNull(store, "store");
      // The size from the store only presizes the builder; each sub-store becomes one template, in
      // order.
      Builder builder = Builder.newInstance(store.length());
      for (PbStore subStore : store.stores()) {
        builder.add(AnfeIpcxRoutingTargetTemplate.restore(subStore));
      }
      return builder;
    }
    private Builder() {
      super();
    }
    private Builder(final int initialCapacity) {
      super(initialCapacity);
    }
    private Builder(final Collection<AnfeIpcxRoutingTargetTemplate> collection) {
      super(collection);
    }
    private Builder(final AnfeIpcxRoutingTargetTemplateList source) {
      super(source);
    }
    @Override
    public AnfeIpcxRoutingTargetTemplate[] toArray() {
      return list.toArray(new AnfeIpcxRoutingTargetTemplate[size()]);
    }
    /**
     * Builds an immutable list first and stores that, so it costs a copy.
     */
    public PbStore store() { return build().store(); }
    @Override
    protected Builder copyOfImpl(List<AnfeIpcxRoutingTargetTemplate> list) {
      // Goes through the static copyOf(Collection), so the new builder starts with its own copy of
      // the given elements.
      return copyOf(list);
    }
    @Override
    protected AnfeIpcxRoutingTargetTemplateList copyToListImpl(ArrayList<AnfeIpcxRoutingTargetTemplate> list) {
      // Uses the public copyOf, so an empty ArrayList gives the shared empty instance rather than
      // a new list.
      return AnfeIpcxRoutingTargetTemplateList.copyOf(list);
    }
  }
}
