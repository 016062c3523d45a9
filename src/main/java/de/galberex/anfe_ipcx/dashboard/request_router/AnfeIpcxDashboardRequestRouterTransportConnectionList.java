package de.galberex.anfe_ipcx.dashboard.request_router;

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
 * A list of {@code AnfeIpcxDashboardRequestRouterTransportConnection} objects.
 *
 * Objects of this class are immutable.
 */
public final class AnfeIpcxDashboardRequestRouterTransportConnectionList
    extends
    PbBaseArrayList<AnfeIpcxDashboardRequestRouterTransportConnection, AnfeIpcxDashboardRequestRouterTransportConnectionList.Builder, AnfeIpcxDashboardRequestRouterTransportConnectionList>
    implements
        PbToStoreConvertible {

  /**
   * Shared result for every empty input, so of() and copyOf() with no elements never allocate a
   * new list.
   */
  private static final AnfeIpcxDashboardRequestRouterTransportConnectionList
      EMPTY_INSTANCE = new AnfeIpcxDashboardRequestRouterTransportConnectionList(ImmutableList.<AnfeIpcxDashboardRequestRouterTransportConnection>of());

  /**
   * Returns an instance which does not have any elements.
   * <p>Returned object is immutable.</p>
   */
  public static AnfeIpcxDashboardRequestRouterTransportConnectionList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Returns a new instance with the given elements.
   * <p>Returned object is immutable.</p>
   *
   * @param elements the elements of the object to create
   */
  public static AnfeIpcxDashboardRequestRouterTransportConnectionList of(AnfeIpcxDashboardRequestRouterTransportConnection... elements) {
    PbArguments.checkNotNull(elements, "elements");
    if (elements.length == 0) {
      return getEmptyInstance();
    }
    // ImmutableList.copyOf copies the array, so later changes to the caller's array do not affect
    // the list; it throws on null elements.
    return new AnfeIpcxDashboardRequestRouterTransportConnectionList(
        ImmutableList.copyOf(elements));
  }

  /**
   * Returns a new instance with the elements from the given collection.
   * <p>Returned object is immutable.</p>
   *
   * @param collection the collection to get the elements from
   */
  public static AnfeIpcxDashboardRequestRouterTransportConnectionList copyOf(Collection<AnfeIpcxDashboardRequestRouterTransportConnection> collection) {
    PbArguments.checkNotNull(collection, "collection");
    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    return new AnfeIpcxDashboardRequestRouterTransportConnectionList(
        ImmutableList.copyOf(collection));
  }

  public static AnfeIpcxDashboardRequestRouterTransportConnectionList restore(
      final PbStore store) {
    return Builder.restore(store).build();
  }

  private AnfeIpcxDashboardRequestRouterTransportConnectionList(
      final ImmutableList<AnfeIpcxDashboardRequestRouterTransportConnection> list) {
    super(list);
  }

  /**
   * Returns a new array {@code PbStore} holding the store of each element.
   */
  @Override
  public PbStore store(final PbStoreOptions options) {
    // An array store with one entry per element, in list order; restore reads it back through
    // store.stores().
    final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
    for (final AnfeIpcxDashboardRequestRouterTransportConnection element : this.list) {
      storeBuilder.appendStore(element.store(options));
    }
    return storeBuilder.build();
  }

  @Override
  public AnfeIpcxDashboardRequestRouterTransportConnection[] toArray() {
    // Typed array sized to the list, so the result has the element type rather than Object[].
    return this.list.toArray(new AnfeIpcxDashboardRequestRouterTransportConnection[size()]);
  }

  /**
   * Returns the string form of this object's store.
   */
  @Override
  public String toString() {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  @Override
  protected AnfeIpcxDashboardRequestRouterTransportConnectionList copyOfImpl(
      final List<AnfeIpcxDashboardRequestRouterTransportConnection> list) {
    return new AnfeIpcxDashboardRequestRouterTransportConnectionList(
        ImmutableList.copyOf(list));
  }

  @Override
  protected AnfeIpcxDashboardRequestRouterTransportConnectionList.Builder copyToBuilderImpl(
      final ImmutableList<AnfeIpcxDashboardRequestRouterTransportConnection> list) {
    return new AnfeIpcxDashboardRequestRouterTransportConnectionList.Builder(list);
  }

  public static final class Builder
      extends
      PbBaseArrayList.Builder<AnfeIpcxDashboardRequestRouterTransportConnection, AnfeIpcxDashboardRequestRouterTransportConnectionList, AnfeIpcxDashboardRequestRouterTransportConnectionList.Builder> {

    /**
     * Returns a new initialized builder.
     *
     * @see #copyOf(Collection)
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Returns a new initialized builder.
     *
     * @see #copyOf(Collection)
     *
     * @param initialCapacity the desired storage capacity of the internal list
     */
    public static Builder newInstance(final int initialCapacity) {
      return new Builder(initialCapacity);
    }

    /**
     * Returns a new builder initialized with the elements from the given
     * {@code collection}.
     *
     * @param collection the collection to get the elements from
     */
    public static Builder copyOf(final Collection<AnfeIpcxDashboardRequestRouterTransportConnection> collection) {
      return new Builder(collection);
    }

    /**
     * Returns a new builder initialized with the elements from the given
     * {@code list}.
     *
     * @param list the list to get the elements from
     */
    public static Builder copyOf(AnfeIpcxDashboardRequestRouterTransportConnectionList list) {
      return new Builder(list);
    }

    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      // The length is only a capacity hint; the built list can be shorter because failed entries
      // are dropped.
      final Builder conversionBuilder = newInstance(store.length());
      for (PbStore entryStore : store.stores()) {
        // A failure on one entry is caught and only that entry is dropped, so a partly bad store
        // still yields the readable elements in their original order.
        try {
          final
          AnfeIpcxDashboardRequestRouterTransportConnection element =
              AnfeIpcxDashboardRequestRouterTransportConnection
                  .restore(entryStore);
          conversionBuilder.add(element);
        }
        catch (Exception e) {
          // entries that cannot be restored are skipped
        }
      }

      return conversionBuilder;
    }

    /**
     * Initializes a new builder.
     *
     * @see #copyOf(Collection)
     */
    private Builder() {
      super();
    }

    /**
     * Initializes a new builder.
     *
     * @see #copyOf(Collection)
     *
     * @param initialCapacity the desired storage capacity of the internal list
     */
    private Builder(final int initialCapacity) {
      super(initialCapacity);
    }

    /**
     * Initializes a new builder with the elements from the given
     * {@code collection}.
     *
     * @param collection the collection to get the elements from
     */
    private Builder(final Collection<AnfeIpcxDashboardRequestRouterTransportConnection> collection) {
      super(collection);
    }

    /**
     * Initializes a new builder with the elements from the given
     * {@code list}.
     *
     * @param list the list to get the elements from
     */
    private Builder(AnfeIpcxDashboardRequestRouterTransportConnectionList list) {
      super(list);
    }

    @Override
    public AnfeIpcxDashboardRequestRouterTransportConnection[] toArray() {
      return this.list.toArray(new AnfeIpcxDashboardRequestRouterTransportConnection[size()]);
    }

    /**
     * Returns the store of a newly built list.
     */
    public PbStore store(final PbStoreOptions options) {
      return build().store(options);
    }

    @Override
    protected AnfeIpcxDashboardRequestRouterTransportConnectionList.Builder copyOfImpl(
        final List<AnfeIpcxDashboardRequestRouterTransportConnection> list) {
      // Goes through the Collection overload of copyOf, which copies the given elements into a new
      // builder.
      return copyOf(list);
    }

    @Override
    protected AnfeIpcxDashboardRequestRouterTransportConnectionList copyToListImpl(
        final ArrayList<AnfeIpcxDashboardRequestRouterTransportConnection> list) {
      // Routing through copyOf means an empty builder builds the shared empty instance.
      return AnfeIpcxDashboardRequestRouterTransportConnectionList.copyOf(
          list);
    }

  }
}
