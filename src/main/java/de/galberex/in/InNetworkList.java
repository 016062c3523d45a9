/*
 * Holds an immutable list of InNetwork values on top of PbBaseArrayList, with a mutable Builder
 * for assembling one. store writes each network's toString as one value of an array PbStore, and
 * restore reads those values back through InNetwork.fromString, dropping entries that do not
 * parse. Wherever the static copyOf is used, an empty result is the single shared empty instance.
 */
package de.galberex.in;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class InNetworkList extends
    PbBaseArrayList<InNetwork, InNetworkList.Builder, InNetworkList> {

  private static final InNetworkList EMPTY_INSTANCE =
      new InNetworkList(ImmutableList.<InNetwork>of());

  public static InNetworkList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * An empty collection returns the shared EMPTY_INSTANCE; otherwise the elements are copied into
   * an ImmutableList, so later changes to the collection do not affect the list, and a null
   * element makes ImmutableList.copyOf throw.
   */
  public static InNetworkList copyOf(final Collection<InNetwork> collection) {
    PbArguments.checkNotNull(collection, "collection");
    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    return new InNetworkList(ImmutableList.copyOf(collection));
  }

  public static InNetworkList restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  public static final class Builder
      extends PbBaseArrayList.Builder<InNetwork, InNetworkList, Builder> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(final int initialCapacity) {
      return new Builder(initialCapacity);
    }

    public static Builder copyOf(final Collection<InNetwork> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(final InNetworkList source) {
      return new Builder(source);
    }

    /**
     * The store's length is used as initial capacity; it is an upper bound, since unparsable
     * entries are skipped.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance(store.length());
      // entries that cannot be parsed are skipped
      for (final String str : store.valueStrings()) {
        final PbOptional<InNetwork> network = InNetwork.fromString(str);
        if (network.isPresent()) {
          builder.add(network.get());
        }
      }
      return builder;
    }

    private Builder() {
    }

    private Builder(final int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(final Collection<InNetwork> collection) {
      super(collection);
    }

    private Builder(final InNetworkList source) {
      super(source);
    }

    @Override
    public InNetwork[] toArray() {
      return list.toArray(new InNetwork[size()]);
    }

    /**
     * Builds an immutable list first, so the output is the same as storing the built list.
     */
    public PbStore store() {
      return build().store();
    }

    @Override
    protected InNetworkList.Builder copyOfImpl(final List<InNetwork> list) {
      return copyOf(list);
    }

    /**
     * Goes through the static copyOf so that building an empty builder yields the shared empty
     * instance.
     */
    @Override
    protected InNetworkList copyToListImpl(final ArrayList<InNetwork> list) {
      return InNetworkList.copyOf(list);
    }

  }

  private InNetworkList(final ImmutableList<InNetwork> list) {
    super(list);
  }

  /**
   * Elements are written in list order, each as InNetwork.toString.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
    for (final InNetwork network : list) {
      storeBuilder.appendValue(network.toString());
    }
    return storeBuilder.build();
  }

  @Override
  public InNetwork[] toArray() {
    // Passing an array of exactly size() lets toArray fill it in place instead of allocating
    // another.
    return list.toArray(new InNetwork[size()]);
  }

  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * Unlike the static copyOf, this always creates a new instance, even for an empty list.
   */
  @Override
  protected InNetworkList copyOfImpl(final List<InNetwork> list) {
    return new InNetworkList(ImmutableList.copyOf(list));
  }

  @Override
  protected Builder copyToBuilderImpl(final ImmutableList<InNetwork> list) {
    return new Builder(list);
  }

}
