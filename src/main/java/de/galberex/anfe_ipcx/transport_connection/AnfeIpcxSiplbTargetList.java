/*
 * Holds an immutable, ordered list of AnfeIpcxSiplbTarget values with a mutable Builder, and maps
 * it to and from a PbStore array whose entries are nested stores. store appends each element's own
 * store in list order, and Builder.restore rebuilds one element per sub-store through
 * AnfeIpcxSiplbTarget.restore, so the format of each element is left to AnfeIpcxSiplbTarget. Empty
 * input to of and copyOf returns one shared empty instance.
 */
package de.galberex.anfe_ipcx.transport_connection;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxSiplbTargetList
    extends
    PbBaseArrayList<AnfeIpcxSiplbTarget, AnfeIpcxSiplbTargetList.Builder, AnfeIpcxSiplbTargetList> {

  /**
   * Returned for every empty input to of and copyOf, so empty lists share one object.
   */
  private static final AnfeIpcxSiplbTargetList EMPTY_INSTANCE = new AnfeIpcxSiplbTargetList(
      ImmutableList.<AnfeIpcxSiplbTarget> of());

  public static AnfeIpcxSiplbTargetList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static AnfeIpcxSiplbTargetList of(AnfeIpcxSiplbTarget... elements) {
    PbArguments.checkNotNull(elements, "elements");

    if (elements.length == 0) {
      return getEmptyInstance();
    }
    return new AnfeIpcxSiplbTargetList(ImmutableList.copyOf(elements));
  }

  /**
   * Rejects a null collection, maps an empty one to the shared instance and otherwise copies in
   * iteration order.
   */
  public static AnfeIpcxSiplbTargetList copyOf(Collection<AnfeIpcxSiplbTarget> collection) {
    PbArguments.checkNotNull(collection, "collection");

    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    return new AnfeIpcxSiplbTargetList(ImmutableList.copyOf(collection));
  }

  /**
   * Shortcut for Builder.restore followed by build.
   */
  public static AnfeIpcxSiplbTargetList restore(PbStore store) {
    return AnfeIpcxSiplbTargetList.Builder.restore(store).build();

  }

  /**
   * Mutable counterpart with private constructors, reached only through the static factories.
   */
  public static final class Builder
      extends
      PbBaseArrayList.Builder<AnfeIpcxSiplbTarget, AnfeIpcxSiplbTargetList, AnfeIpcxSiplbTargetList.Builder> {

    public static AnfeIpcxSiplbTargetList.Builder newInstance() {
      return new AnfeIpcxSiplbTargetList.Builder();
    }

    public static AnfeIpcxSiplbTargetList.Builder newInstance(int initialCapacity) {
      return new AnfeIpcxSiplbTargetList.Builder(initialCapacity);
    }

    public static AnfeIpcxSiplbTargetList.Builder copyOf(Collection<AnfeIpcxSiplbTarget> collection) {
      return new AnfeIpcxSiplbTargetList.Builder(collection);
    }

    public static AnfeIpcxSiplbTargetList.Builder copyOf(AnfeIpcxSiplbTargetList source) {
      return new AnfeIpcxSiplbTargetList.Builder(source);
    }

    /**
     * Unlike the flag sets, nothing is filtered here: each sub-store from store.stores() is handed
     * to AnfeIpcxSiplbTarget.restore and its result added in order.
     */
    public static AnfeIpcxSiplbTargetList.Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      // Capacity comes from store.length(), matching one element per sub-store.
      final AnfeIpcxSiplbTargetList.Builder builder = newInstance(store.length());

      for (PbStore subStore : store.stores()) {
        builder.add(AnfeIpcxSiplbTarget.restore(subStore));
      }

      return builder;
    }

    private Builder() {
      super();
    }

    private Builder(int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(Collection<AnfeIpcxSiplbTarget> collection) {
      super(collection);
    }

    private Builder(AnfeIpcxSiplbTargetList list) {
      super(list);
    }

    @Override
    public AnfeIpcxSiplbTarget[] toArray() {
      return list.toArray(new AnfeIpcxSiplbTarget[size()]);
    }

    /**
     * Serializes through build() so builder and list produce the same store.
     */
    public PbStore store() {
      return build().store();
    }

    @Override
    protected AnfeIpcxSiplbTargetList.Builder copyOfImpl(List<AnfeIpcxSiplbTarget> collection) {
      return copyOf(collection);
    }

    @Override
    protected AnfeIpcxSiplbTargetList copyToListImpl(ArrayList<AnfeIpcxSiplbTarget> collection) {
      return AnfeIpcxSiplbTargetList.copyOf(collection);
    }
  }

  private AnfeIpcxSiplbTargetList(ImmutableList<AnfeIpcxSiplbTarget> list) {
    super(list);
  }

  /**
   * Nests each element's store, e.g. two targets give an array of two sub-stores in list order.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

    for (AnfeIpcxSiplbTarget element : list) {
      storeBuilder.appendStore(element.store());
    }

    return storeBuilder.build();
  }

  @Override
  public AnfeIpcxSiplbTarget[] toArray() {
    return list.toArray(new AnfeIpcxSiplbTarget[size()]);
  }

  @Override
  public String toString() {
    // The text form is that of the nested store.
    return store().toString();
  }

  @Override
  protected AnfeIpcxSiplbTargetList copyOfImpl(List<AnfeIpcxSiplbTarget> list) {
    return new AnfeIpcxSiplbTargetList(ImmutableList.copyOf(list));
  }

  @Override
  protected AnfeIpcxSiplbTargetList.Builder copyToBuilderImpl(ImmutableList<AnfeIpcxSiplbTarget> list) {
    return new AnfeIpcxSiplbTargetList.Builder(list);
  }
}
