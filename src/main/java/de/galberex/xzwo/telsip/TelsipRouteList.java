/*
 * Holds an ordered, immutable list of TelsipRoute values on top of PbBaseArrayList, with a Builder
 * for assembling one step by step. Empty results collapse to one shared empty instance. store()
 * writes each route as a nested store under an index address, and restore rebuilds the list by
 * restoring each nested store in the order the PbStore returns them.
 */
package de.galberex.xzwo.telsip;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class TelsipRouteList extends PbBaseArrayList<TelsipRoute, TelsipRouteList.Builder, TelsipRouteList> {
  /**
   * Shared empty list returned by copyOf and by builders holding no routes, so empty lists need no
   * new allocation.
   */
  private static final TelsipRouteList EMPTY_INSTANCE = new TelsipRouteList(ImmutableList.of());

  public static TelsipRouteList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static TelsipRouteList copyOf(Collection<TelsipRoute> collection) {
    PbArguments.checkNotNull(collection, "collection");
    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    return new TelsipRouteList(ImmutableList.copyOf(collection));
  }

  public static TelsipRouteList restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private TelsipRouteList(ImmutableList<TelsipRoute> routes) {
    super(routes);
  }

  @Override
  public TelsipRoute[] toArray() {
    // Passes an array of exactly size() elements so toArray fills it instead of allocating
    // another.
    return list.toArray(new TelsipRoute[size()]);
  }

  public PbStore store() {
    PbStore.Builder builder = PbStore.Builder.newInstance();
    int index = 0;
    for (TelsipRoute route : list) {
      // Each route goes under PbStoreAddress.fromIndex with both its position and the list size;
      // for three routes the indexes are 0, 1 and 2, each paired with size 3.
      builder.setStore(PbStoreAddress.fromIndex(index++, size()), route.store());
    }
    return builder.build();
  }

  @Override
  public String toString() {
    return store().toString();
  }

  @Override
  protected TelsipRouteList copyOfImpl(List<TelsipRoute> list) {
    return new TelsipRouteList(ImmutableList.copyOf(list));
  }

  @Override
  protected Builder copyToBuilderImpl(ImmutableList<TelsipRoute> list) {
    return new Builder(list);
  }

  public static final class Builder
      extends PbBaseArrayList.Builder<TelsipRoute, TelsipRouteList, Builder> {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(int capacity) {
      return new Builder(capacity);
    }

    public static Builder copyOf(Collection<TelsipRoute> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(TelsipRouteList list) {
      return new Builder(list);
    }

    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      // Presizes the builder to the number of nested stores; only the nested stores are read, not
      // their addresses, so list order follows the order of stores().
      Builder builder = Builder.newInstance(store.stores().size());
      for (PbStore storeTelsipRoute : store.stores()) {
        TelsipRoute route = TelsipRoute.restore(storeTelsipRoute);
        builder.add(route);
      }
      return builder;
    }

    private Builder() {}

    private Builder(int capacity) {
      super(capacity);
    }

    private Builder(Collection<TelsipRoute> collection) {
      super(collection);
    }

    private Builder(TelsipRouteList other) {
      super(other);
    }

    @Override
    public TelsipRoute[] toArray() {
      return list.toArray(new TelsipRoute[size()]);
    }

    public PbStore store() {
      return this.build().store();
    }

    @Override
    protected final Builder copyOfImpl(List<TelsipRoute> list) {
      return copyOf(list);
    }

    @Override
    protected final TelsipRouteList copyToListImpl(ArrayList<TelsipRoute> list) {
      // Building goes through TelsipRouteList.copyOf, so a builder with no routes yields the
      // shared empty instance.
      return TelsipRouteList.copyOf(list);
    }
  }
}
