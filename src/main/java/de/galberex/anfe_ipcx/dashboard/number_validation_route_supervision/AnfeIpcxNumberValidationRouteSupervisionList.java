/*
 * An immutable list of route supervision entries, backed by a Guava ImmutableList, with a mutable
 * Builder for assembling one and conversion to and from an array-shaped PbStore. Restoring goes
 * through Builder.restore, which decodes each child store, and then build yields the list. Storing
 * encodes each element in list order as one child store. Empty input to of or copyOf returns the
 * shared EMPTY_INSTANCE instead of a new list.
 */
package de.galberex.anfe_ipcx.dashboard.number_validation_route_supervision;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxNumberValidationRouteSupervisionList
    extends PbBaseArrayList<
        AnfeIpcxNumberValidationRouteSupervision,
        AnfeIpcxNumberValidationRouteSupervisionList.Builder,
        AnfeIpcxNumberValidationRouteSupervisionList>
    implements PbToStoreConvertible {

  public static final class Builder
      extends PbBaseArrayList.Builder<
          AnfeIpcxNumberValidationRouteSupervision,
          AnfeIpcxNumberValidationRouteSupervisionList,
          AnfeIpcxNumberValidationRouteSupervisionList.Builder> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(final int initialCapacity) {
      return new Builder(initialCapacity);
    }

    public static Builder copyOf(final Collection<AnfeIpcxNumberValidationRouteSupervision> c) {
      return new Builder(c);
    }

    public static Builder copyOf(final AnfeIpcxNumberValidationRouteSupervisionList source) {
      return new Builder(source);
    }

    /**
     * Capacity comes from store.length(), and children are added in the order stores() yields
     * them. Any child whose restore throws is dropped without notice, so the result can be shorter
     * than the store: three children with one malformed gives two entries.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = Builder.newInstance(store.length());
      for (PbStore s : store.stores()) {
        try {
          builder.add(AnfeIpcxNumberValidationRouteSupervision.restore(s));
        } catch (Exception e) {
          // Ignore error
        }
      }
      return builder;
    }

    private Builder() {
      super();
    }

    private Builder(final int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(final Collection<AnfeIpcxNumberValidationRouteSupervision> c) {
      super(c);
    }

    private Builder(final AnfeIpcxNumberValidationRouteSupervisionList source) {
      super(source);
    }

    @Override
    public AnfeIpcxNumberValidationRouteSupervision[] toArray() {
      // An array sized exactly to size() lets toArray fill it in place rather than allocate
      // another.
      return list.toArray(new AnfeIpcxNumberValidationRouteSupervision[size()]);
    }

    /**
     * Builds a list from the builder's current contents and stores that list, so the output
     * matches what build would return at this moment.
     */
    public PbStore store(final PbStoreOptions options) {
      return build().store(options);
    }

    @Override
    protected Builder copyOfImpl(
        final List<AnfeIpcxNumberValidationRouteSupervision> list) {
      // Hook for the base class: wraps a plain list into a fresh Builder.
      return copyOf(list);
    }

    @Override
    protected AnfeIpcxNumberValidationRouteSupervisionList copyToListImpl(
        final ArrayList<AnfeIpcxNumberValidationRouteSupervision> list) {
      // Hook for the base class: delegates to the outer copyOf, so an empty list comes back as the
      // shared empty instance.
      return AnfeIpcxNumberValidationRouteSupervisionList.copyOf(list);
    }
  }

  public static AnfeIpcxNumberValidationRouteSupervisionList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * ImmutableList.copyOf throws on null elements, so a varargs array holding a null fails here.
   */
  public static AnfeIpcxNumberValidationRouteSupervisionList of(AnfeIpcxNumberValidationRouteSupervision... elements) {
    PbArguments.checkNotNull(elements, "elements");
    if (elements.length == 0) {
      return getEmptyInstance();
    }
    return new AnfeIpcxNumberValidationRouteSupervisionList(ImmutableList.copyOf(elements));
  }

  public static AnfeIpcxNumberValidationRouteSupervisionList copyOf(final Collection<AnfeIpcxNumberValidationRouteSupervision> collection) {
    PbArguments.checkNotNull(collection, "collection");
    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    return new AnfeIpcxNumberValidationRouteSupervisionList(ImmutableList.copyOf(collection));
  }

  public static AnfeIpcxNumberValidationRouteSupervisionList restore(final PbStore store) {
    return AnfeIpcxNumberValidationRouteSupervisionList.Builder.restore(store).build();
  }

  /**
   * Shared by getEmptyInstance, of and copyOf, so every empty result from those paths is this same
   * object.
   */
  private static final AnfeIpcxNumberValidationRouteSupervisionList EMPTY_INSTANCE = new AnfeIpcxNumberValidationRouteSupervisionList(
      ImmutableList.<AnfeIpcxNumberValidationRouteSupervision>of());

  private AnfeIpcxNumberValidationRouteSupervisionList(final ImmutableList<AnfeIpcxNumberValidationRouteSupervision> list) {
    super(list);
  }

  @Override
  public PbStore store(final PbStoreOptions options) {
    // Each element is stored with the same options and appended as one child, which is the array
    // shape Builder.restore reads back through stores().
    final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
    for (AnfeIpcxNumberValidationRouteSupervision element : list) {
      storeBuilder.appendStore(element.store(options));
    }
    return storeBuilder.build();
  }

  @Override
  public AnfeIpcxNumberValidationRouteSupervision[] toArray() {
    return list.toArray(new AnfeIpcxNumberValidationRouteSupervision[size()]);
  }

  @Override
  public String toString() {
    // Text comes from the store form built with the to-string options, not from the elements' own
    // toString.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  @Override
  protected AnfeIpcxNumberValidationRouteSupervisionList copyOfImpl(
      final List<AnfeIpcxNumberValidationRouteSupervision> list) {
    // Unlike the public copyOf, this always creates a new instance, even for an empty list.
    return new AnfeIpcxNumberValidationRouteSupervisionList(ImmutableList.copyOf(list));
  }

  @Override
  protected Builder copyToBuilderImpl(
      final ImmutableList<AnfeIpcxNumberValidationRouteSupervision> list) {
    return new Builder(list);
  }
}
