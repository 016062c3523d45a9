/*
 * Immutable list of ResNameComponent built on PbBaseArrayList and backed by a Guava ImmutableList,
 * with a matching Builder. Empty input from the factory methods maps to the shared EMPTY_INSTANCE.
 * store() writes each component at an index-based address, and restore reads the store's values
 * back, dropping strings that are not valid components. The copyOfImpl, copyToBuilderImpl and
 * copyToListImpl hooks let the base classes create this concrete list and builder type.
 */
package de.galberex.xzwo.res;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ResNameComponentList extends PbBaseArrayList<
    ResNameComponent,
    ResNameComponentList.Builder,
    ResNameComponentList> {

  private static final ResNameComponentList EMPTY_INSTANCE =
      new ResNameComponentList(ImmutableList.of());

  public static ResNameComponentList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * An empty array returns the shared empty instance; otherwise ImmutableList.copyOf copies the
   * elements, so later writes to the array do not reach the list.
   */
  public static ResNameComponentList of(final ResNameComponent... elements) {
    PbArguments.checkNotNull(elements, "elements");
    if (elements.length == 0) {
      return getEmptyInstance();
    }
    return new ResNameComponentList(ImmutableList.copyOf(elements));
  }

  public static ResNameComponentList copyOf(final Collection<ResNameComponent> collection) {
    PbArguments.checkNotNull(collection, "collection");
    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    return new ResNameComponentList(ImmutableList.copyOf(collection));
  }

  /**
   * Declares no PbRestorationException, because invalid stored values are skipped rather than
   * reported.
   */
  public static ResNameComponentList restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private ResNameComponentList(final ImmutableList<ResNameComponent> list) {
    super(list);
  }

  /**
   * Each component gets an address made from its position, starting at 0 and rising by one,
   * together with the list size.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;
    for (final ResNameComponent component: this.list) {
      storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), component);
    }
    return storeBuilder.build();
  }

  @Override
  public ResNameComponent[] toArray() {
    return this.list.toArray(new ResNameComponent[size()]);
  }

  @Override
  public String toString() {
    return store().toString();
  }

  @Override
  protected ResNameComponentList copyOfImpl(final List<ResNameComponent> list) {
    // Always creates a new list, even for empty input, unlike the static copyOf, which returns the
    // shared empty instance.
    return new ResNameComponentList(ImmutableList.copyOf(list));
  }

  @Override
  protected Builder copyToBuilderImpl(final ImmutableList<ResNameComponent> list) {
    return new Builder(list);
  }

  public static final class Builder
      extends PbBaseArrayList.Builder<ResNameComponent, ResNameComponentList, Builder> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(final int initialCapacity) {
      return new Builder(initialCapacity);
    }

    public static Builder copyOf(final Collection<ResNameComponent> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(final ResNameComponentList source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      // The value count is only an upper bound on capacity, because invalid strings are skipped;
      // for example, the values "a" and ".b" give a builder holding just [a].
      Builder builder = newInstance(store.values().size());
      // Stored values that are not valid components are skipped
      for (final String componentString : store.values()) {
        if (ResNameComponent.isOk(componentString)) {
          builder.add(ResNameComponent.newInstance(componentString));
        }
      }
      return builder;
    }

    private Builder() {
    }

    private Builder(final int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(final Collection<ResNameComponent> collection) {
      super(collection);
    }

    private Builder(final ResNameComponentList source) {
      super(source);
    }

    @Override
    public ResNameComponent[] toArray() {
      return this.list.toArray(new ResNameComponent[size()]);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    protected Builder copyOfImpl(final List<ResNameComponent> list) {
      // Returns a new builder over a copy of the given list, as the base builder expects.
      return copyOf(list);
    }

    @Override
    protected ResNameComponentList copyToListImpl(
        final ArrayList<ResNameComponent> list) {
      // Goes through the static copyOf, so an empty builder builds the shared empty instance.
      return ResNameComponentList.copyOf(list);
    }
  }
}
