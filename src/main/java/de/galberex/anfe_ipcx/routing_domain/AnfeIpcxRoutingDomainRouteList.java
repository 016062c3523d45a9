/*
 * Holds an immutable, ordered list of routing-domain routes and a Builder for assembling one, and
 * converts between the list and an array-shaped PbStore. Writing a store calls each route's own
 * store method in list order. Restoring goes through Builder.restore, which rebuilds each route
 * from its sub-store in the same order, and then builds the list. The of and copyOf factories hand
 * back one shared empty instance whenever their input is empty.
 */
package de.galberex.anfe_ipcx.routing_domain;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is immutable.
 */
public final class AnfeIpcxRoutingDomainRouteList
  extends
  PbBaseArrayList<AnfeIpcxRoutingDomainRoute, AnfeIpcxRoutingDomainRouteList.Builder, AnfeIpcxRoutingDomainRouteList>
  implements PbToStoreConvertible {
  /**
   * Shared result of of and copyOf for empty input, so every empty list those factories produce is
   * the same object.
   */
  private static final AnfeIpcxRoutingDomainRouteList EMPTY_INSTANCE = new AnfeIpcxRoutingDomainRouteList(ImmutableList.of());
  public static AnfeIpcxRoutingDomainRouteList getEmptyInstance() { return EMPTY_INSTANCE; }
  /**
   * No arguments yields the shared empty instance; otherwise ImmutableList.copyOf copies the
   * array, so later writes to the caller's array do not reach the list, and a null element throws
   * NullPointerException.
   */
  public static AnfeIpcxRoutingDomainRouteList of(final AnfeIpcxRoutingDomainRoute ... elements) {
    PbArguments.checkNotNull(elements, "elements");
    if (elements.length == 0) {
      return getEmptyInstance();
    }
    return new AnfeIpcxRoutingDomainRouteList(ImmutableList.copyOf(elements));
  }
  public static AnfeIpcxRoutingDomainRouteList copyOf(final Collection<AnfeIpcxRoutingDomainRoute> collection) {
    PbArguments.checkNotNull(collection, "collection");
    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    return new AnfeIpcxRoutingDomainRouteList(ImmutableList.copyOf(collection));
  }
  public static AnfeIpcxRoutingDomainRouteList restore(final PbStore store) {
    return Builder.restore(store).build();
  }
  private AnfeIpcxRoutingDomainRouteList(ImmutableList<AnfeIpcxRoutingDomainRoute> list) {
    super(list);
  }
  /**
   * The same options are passed down to every element, and elements are appended in list order, so
   * Builder.restore reading stores() back in order rebuilds the same sequence.
   */
  public PbStore store(final PbStoreOptions options) {
    PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
    for (AnfeIpcxRoutingDomainRoute element : list) {
      storeBuilder.appendStore(element.store(options));
    }
    return storeBuilder.build();
  }
  @Override
  public AnfeIpcxRoutingDomainRoute[] toArray() {
    // The array is sized exactly to size(), so the typed copy is returned directly rather than a
    // reallocated one.
    return list.toArray(new AnfeIpcxRoutingDomainRoute[size()]);
  }
  @Override
  public String toString() {
    // The text form is the store rendered with the dedicated to-string options, so it follows the
    // element's stored shape.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }
  @Override
  protected AnfeIpcxRoutingDomainRouteList copyOfImpl(List<AnfeIpcxRoutingDomainRoute> list) {
    return new AnfeIpcxRoutingDomainRouteList(ImmutableList.copyOf(list));
  }
  @Override
  protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxRoutingDomainRoute> list) {
    return new Builder(list);
  }
  public static final class Builder
    extends
    PbBaseArrayList.Builder<AnfeIpcxRoutingDomainRoute, AnfeIpcxRoutingDomainRouteList, AnfeIpcxRoutingDomainRouteList.Builder> {
    public static Builder newInstance() {
      return new Builder();
    }
    public static Builder newInstance(final int initialCapacity) {
      return new Builder(initialCapacity);
    }
    public static Builder copyOf(final Collection<AnfeIpcxRoutingDomainRoute> collection) {
      return new Builder(collection);
    }
    public static Builder copyOf(final AnfeIpcxRoutingDomainRouteList source) {
      return new Builder(source);
    }
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      // A null store is rejected, and the builder is pre-sized to the number of sub-stores before
      // each one is restored as a route.
      Builder builder = Builder.newInstance(store.length());
      for (PbStore subStore : store.stores()) {
        builder.add(AnfeIpcxRoutingDomainRoute.restore(subStore));
      }
      return builder;
    }
    private Builder() {
      super();
    }
    private Builder(final int initialCapacity) {
      super(initialCapacity);
    }
    private Builder(final Collection<AnfeIpcxRoutingDomainRoute> collection) {
      super(collection);
    }
    private Builder(final AnfeIpcxRoutingDomainRouteList source) {
      super(source);
    }
    @Override
    public AnfeIpcxRoutingDomainRoute[] toArray() {
      return list.toArray(new AnfeIpcxRoutingDomainRoute[size()]);
    }
    /**
     * Builds a snapshot first, so the store reflects the builder's contents at the moment of the
     * call.
     */
    public PbStore store(final PbStoreOptions options) { return build().store(options); }
    @Override
    protected Builder copyOfImpl(List<AnfeIpcxRoutingDomainRoute> list) {
      return copyOf(list);
    }
    @Override
    protected AnfeIpcxRoutingDomainRouteList copyToListImpl(ArrayList<AnfeIpcxRoutingDomainRoute> list) {
      // Goes through the outer copyOf, so an empty builder list produces the shared empty
      // instance.
      return AnfeIpcxRoutingDomainRouteList.copyOf(list);
    }
  }
}
