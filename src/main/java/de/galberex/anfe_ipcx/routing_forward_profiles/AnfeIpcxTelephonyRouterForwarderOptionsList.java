/*
 * Holds an immutable, ordered list of forwarder option elements and converts it to and from an
 * array-shaped PbStore, with one sub-store per element in list order. Lists come from of, copyOf
 * or restore, and restore goes through the nested Builder, which rebuilds each element from its
 * sub-store before building the list. Empty input to of or copyOf yields one shared empty
 * instance. The protected overrides supply the concrete list and builder types when converting
 * between the two forms.
 */
package de.galberex.anfe_ipcx.routing_forward_profiles;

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
 * This class is an immutable list of options for call forwarding.
 */
public final class AnfeIpcxTelephonyRouterForwarderOptionsList extends PbBaseArrayList<AnfeIpcxTelephonyRouterForwarderOptions, AnfeIpcxTelephonyRouterForwarderOptionsList.Builder, AnfeIpcxTelephonyRouterForwarderOptionsList> implements PbToStoreConvertible {
  /**
   * Shared by of, copyOf and copyToListImpl for empty input, so every empty result from them is
   * this same object.
   */
  private static final AnfeIpcxTelephonyRouterForwarderOptionsList EMPTY_INSTANCE = new AnfeIpcxTelephonyRouterForwarderOptionsList(ImmutableList.of());

  public static AnfeIpcxTelephonyRouterForwarderOptionsList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static AnfeIpcxTelephonyRouterForwarderOptionsList of(AnfeIpcxTelephonyRouterForwarderOptions... elements) {
    PbArguments.checkNotNull(elements, "elements");
    // For example, of() with zero arguments returns EMPTY_INSTANCE instead of allocating a new
    // list.
    if (elements.length == 0) {
      return getEmptyInstance();
    }
    // ImmutableList.copyOf copies the array, so later writes to the caller's array do not reach
    // this list, and it throws NullPointerException on any null element.
    return new AnfeIpcxTelephonyRouterForwarderOptionsList(ImmutableList.copyOf(elements));
  }

  public static AnfeIpcxTelephonyRouterForwarderOptionsList copyOf(Collection<AnfeIpcxTelephonyRouterForwarderOptions> collection) {
    PbArguments.checkNotNull(collection, "collection");
    // As in of, an empty collection maps to the shared instance.
    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    return new AnfeIpcxTelephonyRouterForwarderOptionsList(ImmutableList.copyOf(collection));
  }

  public static AnfeIpcxTelephonyRouterForwarderOptionsList restore(final PbStore store) {
    // A null store is rejected inside Builder.restore before any element is read.
    return AnfeIpcxTelephonyRouterForwarderOptionsList.Builder.restore(store).build();
  }

  private AnfeIpcxTelephonyRouterForwarderOptionsList(ImmutableList<AnfeIpcxTelephonyRouterForwarderOptions> list) {
    super(list);
  }

  @Override
  public PbStore store(PbStoreOptions options) {
    PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
    // Elements are appended in list order, so for a list [a, b] the array store holds a's store
    // first and restore rebuilds the same order.
    for (AnfeIpcxTelephonyRouterForwarderOptions element : this.list) {
      storeBuilder.appendStore(element.store(options));
    }

    return storeBuilder.build();
  }

  @Override
  public AnfeIpcxTelephonyRouterForwarderOptions[] toArray() {
    // The target array is sized exactly to size(), so toArray fills it rather than allocating
    // another.
    return this.list.toArray(new AnfeIpcxTelephonyRouterForwarderOptions[size()]);
  }

  @Override
  public String toString() {
    // Rendered with the to-string store options rather than caller-chosen ones.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  @Override
  protected AnfeIpcxTelephonyRouterForwarderOptionsList copyOfImpl(List<AnfeIpcxTelephonyRouterForwarderOptions> list) {
    return new AnfeIpcxTelephonyRouterForwarderOptionsList(ImmutableList.copyOf(list));
  }

  @Override
  protected AnfeIpcxTelephonyRouterForwarderOptionsList.Builder copyToBuilderImpl(ImmutableList<AnfeIpcxTelephonyRouterForwarderOptions> list) {
    // The new builder starts from this list's current contents.
    return new AnfeIpcxTelephonyRouterForwarderOptionsList.Builder(list);
  }

  /**
   * This class is a builder for the AnfeIpcxTelephonyRouterForwarderOptionsList class.
   */
  public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxTelephonyRouterForwarderOptions, AnfeIpcxTelephonyRouterForwarderOptionsList, AnfeIpcxTelephonyRouterForwarderOptionsList.Builder> {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(int initialCapacity) {
      return new Builder(initialCapacity);
    }

    public static Builder copyOf(Collection<AnfeIpcxTelephonyRouterForwarderOptions> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(AnfeIpcxTelephonyRouterForwarderOptionsList source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      // Presizes from the store length, so a store with 3 sub-stores reserves room for 3 elements.
      Builder builder = newInstance(store.length());
      for (PbStore subStore : store.stores()) {
        // Any failure while restoring one sub-store propagates and no builder is returned.
        builder.add(AnfeIpcxTelephonyRouterForwarderOptions.restore(subStore));
      }

      return builder;
    }

    private Builder() {
      super();
    }

    private Builder(int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(Collection<AnfeIpcxTelephonyRouterForwarderOptions> collection) {
      super(collection);
    }

    private Builder(AnfeIpcxTelephonyRouterForwarderOptionsList source) {
      super(source);
    }

    @Override
    public AnfeIpcxTelephonyRouterForwarderOptions[] toArray() {
      return this.list.toArray(new AnfeIpcxTelephonyRouterForwarderOptions[size()]);
    }

    public PbStore store(PbStoreOptions options) {
      // Builds a snapshot list first, so the output matches what build would return at this
      // moment.
      return build().store(options);
    }

    @Override
    protected AnfeIpcxTelephonyRouterForwarderOptionsList.Builder copyOfImpl(List<AnfeIpcxTelephonyRouterForwarderOptions> list) {
      return copyOf(list);
    }

    @Override
    protected AnfeIpcxTelephonyRouterForwarderOptionsList copyToListImpl(ArrayList<AnfeIpcxTelephonyRouterForwarderOptions> list) {
      // Routed through the list's copyOf, so an empty builder produces the shared empty instance.
      return AnfeIpcxTelephonyRouterForwarderOptionsList.copyOf(list);
    }
  }
}
