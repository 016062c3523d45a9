package de.galberex.xzwo.anm_monitor.statistics;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Immutable container for bundling several {@link AnmMonitorStatisticsRoute} instances.
 */
public final class AnmMonitorStatisticsRouteList
    extends PbBaseArrayList<AnmMonitorStatisticsRoute, AnmMonitorStatisticsRouteList.Builder, AnmMonitorStatisticsRouteList> {

  /**
   * A single shared empty list; copyOf returns it for any empty collection so empty lists need no
   * new allocation.
   */
  private static final AnmMonitorStatisticsRouteList EMPTY_INSTANCE = new AnmMonitorStatisticsRouteList(
      ImmutableList.<AnmMonitorStatisticsRoute>of());

  public static AnmMonitorStatisticsRouteList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static AnmMonitorStatisticsRouteList copyOf(final Collection<AnmMonitorStatisticsRoute> collection) {
    checkNotNull(collection, "collection");

    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    return new AnmMonitorStatisticsRouteList(ImmutableList.copyOf(collection));
  }

  /**
   * @see #store()
   */
  public static AnmMonitorStatisticsRouteList restore(final PbStore store) {
    // The cast relies on the Builder's build() returning this list type, which copyToListImpl
    // ensures.
    return (AnmMonitorStatisticsRouteList) Builder.restore(store).build();
  }

  private AnmMonitorStatisticsRouteList(final ImmutableList<AnmMonitorStatisticsRoute> list) {
    super(list);
  }

  /**
   * Scans the list of routes and extracts their non-empty comments to form a set of all unique names here. For extracting the
   * detailed information for one name see {@link #getRouteByName(PbNotEmptyString)}.
   *
   * @return The unique names of all routes stored here.
   */
  public Collection<PbNotEmptyString> getNotEmptyNames() {
    // A set removes duplicate comments, so routes sharing a comment appear once here and the
    // result has no defined order.
    final Set<PbNotEmptyString> routeNames = new HashSet<>();

    for (final AnmMonitorStatisticsRoute route : list) {
      // Routes with an empty comment are skipped because PbNotEmptyString cannot represent them;
      // such routes are also unreachable through getRouteByName.
      if (!route.getRouteComment().isEmpty()) {
        routeNames.add(PbNotEmptyString.newInstance(route.getRouteComment()));
      }
    }

    return routeNames;
  }

  /**
   * @param name the name of interest for which the actual {@link AnmMonitorStatisticsRoute} should be extracted.
   * @return An {@link PbOptional} holding the fitting route if stored here, else an empty {@link PbOptional}.
   */
  public PbOptional<AnmMonitorStatisticsRoute> getRouteByName(final PbNotEmptyString name) {
    checkNotNull(name, "name");

    // Comments are not required to be unique; when several routes share one, only the first in
    // list order is returned.
    for (final AnmMonitorStatisticsRoute route : list) {
      if (route.getRouteComment().equals(name.toString())) {
        return PbOptional.of(route);
      }
    }

    return PbOptional.empty();
  }


  /**
   * Converts all contained routes into a {@link PbStore} and aggregates them into one single {@link PbStore}.
   *
   * @see AnmMonitorStatisticsRoute#store()
   */
  public PbStore store() {
    // An array-style store keeps the route order, which restore relies on when it rebuilds the
    // list element by element.
    final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

    for (final AnmMonitorStatisticsRoute route : list) {
      storeBuilder.appendStore(route.store());
    }

    return storeBuilder.build();
  }

  @Override
  public AnmMonitorStatisticsRoute[] toArray() {
    return list.toArray(new AnmMonitorStatisticsRoute[size()]);
  }

  @Override
  public String toString() {
    return store().toString();
  }

  @Override
  protected AnmMonitorStatisticsRouteList copyOfImpl(final List<AnmMonitorStatisticsRoute> list) {
    return new AnmMonitorStatisticsRouteList(ImmutableList.copyOf(list));
  }

  @Override
  protected Builder copyToBuilderImpl(final ImmutableList<AnmMonitorStatisticsRoute> list) {
    return new Builder(list);
  }

  /**
   * The builder for creating {@link AnmMonitorStatisticsRouteList} instances.
   */
  public static final class Builder
      extends PbBaseArrayList.Builder<AnmMonitorStatisticsRoute, AnmMonitorStatisticsRouteList, Builder> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(final int initialCapacity) {
      return new Builder(initialCapacity);
    }

    /**
     * @see #copyOf(AnmMonitorStatisticsRouteList)
     */
    public static Builder copyOf(final Collection<AnmMonitorStatisticsRoute> collection) {
      return new Builder(collection);
    }

    /**
     * @see #copyOf(Collection)
     */
    public static Builder copyOf(final AnmMonitorStatisticsRouteList source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      checkNotNull(store, "store");

      // The store length is used as the initial capacity, one route per nested store.
      final Builder builder = newInstance(store.length());
      // Each nested store is restored independently, so a partial route store still produces a
      // route with defaults for its missing keys.
      for (final PbStore addressStore : store.stores()) {
        builder.add(AnmMonitorStatisticsRoute.restore(addressStore));
      }

      return builder;
    }

    private Builder() {
      super();
    }

    private Builder(final int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(final Collection<AnmMonitorStatisticsRoute> collection) {
      super(collection);
    }

    /**
     * @see #copyOf(AnmMonitorStatisticsRouteList)
     */
    private Builder(final AnmMonitorStatisticsRouteList source) {
      super(source);
    }

    @Override
    public AnmMonitorStatisticsRoute[] toArray() {
      return list.toArray(new AnmMonitorStatisticsRoute[size()]);
    }

    /**
     * @see AnmMonitorStatisticsRouteList#store()
     */
    public PbStore store() {
      return build().store();
    }

    @Override
    protected Builder copyOfImpl(final List<AnmMonitorStatisticsRoute> list) {
      return copyOf(list);
    }

    @Override
    protected AnmMonitorStatisticsRouteList copyToListImpl(final ArrayList<AnmMonitorStatisticsRoute> list) {
      return AnmMonitorStatisticsRouteList.copyOf(list);
    }
  }
}
