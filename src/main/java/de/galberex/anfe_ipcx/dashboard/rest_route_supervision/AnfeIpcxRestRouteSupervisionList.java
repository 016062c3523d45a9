/*
 * Immutable list of AnfeIpcxRestRouteSupervision values, built on PbBaseArrayList, with a mutable
 * Builder. The of and copyOf factories return one shared empty instance for empty input and
 * otherwise wrap an ImmutableList copy. store turns the list into an array store with one
 * sub-store per element, in list order. Builder.restore reads such a store back and drops any
 * element whose restore throws. The base class's copy hooks are implemented here so that they
 * produce this concrete list and builder type.
 */
package de.galberex.anfe_ipcx.dashboard.rest_route_supervision;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxRestRouteSupervisionList
    extends PbBaseArrayList<AnfeIpcxRestRouteSupervision, AnfeIpcxRestRouteSupervisionList.Builder, AnfeIpcxRestRouteSupervisionList>
    implements PbToStoreConvertible {
  private static final AnfeIpcxRestRouteSupervisionList EMPTY_INSTANCE = new AnfeIpcxRestRouteSupervisionList(ImmutableList.<AnfeIpcxRestRouteSupervision>of());

  public static AnfeIpcxRestRouteSupervisionList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static AnfeIpcxRestRouteSupervisionList of(AnfeIpcxRestRouteSupervision... elements) {
    PbArguments.checkNotNull(elements, "elements");

    // Empty input returns the shared EMPTY_INSTANCE, so every empty list made by these factories
    // is the same object.
    if (elements.length == 0) {
      return getEmptyInstance();
    }

    return new AnfeIpcxRestRouteSupervisionList(ImmutableList.copyOf(elements));
  }

  public static AnfeIpcxRestRouteSupervisionList copyOf(Collection<AnfeIpcxRestRouteSupervision> collection) {
    PbArguments.checkNotNull(collection, "collection");

    if (collection.isEmpty()) {
      return getEmptyInstance();
    }

    return new AnfeIpcxRestRouteSupervisionList(ImmutableList.copyOf(collection));
  }

  public static AnfeIpcxRestRouteSupervisionList restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Private, so the wrapped list is always an ImmutableList handed in by one of the factories or
   * hooks.
   */
  private AnfeIpcxRestRouteSupervisionList(ImmutableList<AnfeIpcxRestRouteSupervision> list) {
    super(list);
  }

  @Override
  public PbStore store(PbStoreOptions options) {
    // An array store: elements are appended in list order, so the i-th sub-store is the i-th
    // element.
    PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

    for (AnfeIpcxRestRouteSupervision element: this.list) {
      storeBuilder.appendStore(element.store(options));
    }

    return storeBuilder.build();
  }

  @Override
  public String toString() {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  @Override
  protected AnfeIpcxRestRouteSupervisionList copyOfImpl(List<AnfeIpcxRestRouteSupervision> list) {
    return new AnfeIpcxRestRouteSupervisionList(ImmutableList.copyOf(list));
  }

  @Override
  protected AnfeIpcxRestRouteSupervisionList.Builder copyToBuilderImpl(ImmutableList<AnfeIpcxRestRouteSupervision> list) {
    return new AnfeIpcxRestRouteSupervisionList.Builder(list);
  }

  @Override
  public AnfeIpcxRestRouteSupervision[] toArray() {
    // Passing an array of length size() makes the result a typed AnfeIpcxRestRouteSupervision[]
    // rather than Object[].
    return this.list.toArray(new AnfeIpcxRestRouteSupervision[size()]);
  }

  public static final class Builder
      extends PbBaseArrayList.Builder<AnfeIpcxRestRouteSupervision, AnfeIpcxRestRouteSupervisionList, AnfeIpcxRestRouteSupervisionList.Builder> {
    public static AnfeIpcxRestRouteSupervisionList.Builder newInstance() {
      return new AnfeIpcxRestRouteSupervisionList.Builder();
    }

    public static AnfeIpcxRestRouteSupervisionList.Builder newInstance(int initialCapacity) {
      return new AnfeIpcxRestRouteSupervisionList.Builder(initialCapacity);
    }

    public static Builder copyOf(Collection<AnfeIpcxRestRouteSupervision> collection) {
      return new AnfeIpcxRestRouteSupervisionList.Builder(collection);
    }

    public static Builder copyOf(AnfeIpcxRestRouteSupervisionList source) {
      return new AnfeIpcxRestRouteSupervisionList.Builder(source);
    }

    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      // Presized with store.length() before the sub-stores are read.
      Builder builder = AnfeIpcxRestRouteSupervisionList.Builder.newInstance(store.length());

      for (PbStore subStore: store.stores()) {
        // Any exception from restoring one element is swallowed and that element is skipped, so
        // the result can be shorter than the store. For example, with three entries where the
        // second fails, the list holds the first and third in their original order.
        try {
          AnfeIpcxRestRouteSupervision element = AnfeIpcxRestRouteSupervision.restore(subStore);
          builder.add(element);
        } catch (Exception ex) {
          // ignore it
        }
      }

      return builder;
    }

    private Builder() {
    }

    private Builder(int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(Collection<AnfeIpcxRestRouteSupervision> collection) {
      super(collection);
    }

    private Builder(AnfeIpcxRestRouteSupervisionList source) {
      super(source);
    }

    @Override
    public AnfeIpcxRestRouteSupervision[] toArray() {
      return this.list.toArray(new AnfeIpcxRestRouteSupervision[size()]);
    }

    public PbStore store(PbStoreOptions options) {
      return build().store(options);
    }

    @Override
    protected AnfeIpcxRestRouteSupervisionList.Builder copyOfImpl(List<AnfeIpcxRestRouteSupervision> list) {
      return AnfeIpcxRestRouteSupervisionList.Builder.copyOf(list);
    }

    @Override
    protected AnfeIpcxRestRouteSupervisionList copyToListImpl(ArrayList<AnfeIpcxRestRouteSupervision> list) {
      // Goes through copyOf, so an empty builder yields the shared empty instance.
      return AnfeIpcxRestRouteSupervisionList.copyOf(list);
    }
  }
}
