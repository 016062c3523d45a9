/*
 * Wraps an ordered, immutable list of MiscTimeReporterCondition on top of PbBaseArrayList, with a
 * Builder for growing one. store() writes each condition as a sub-store at an index address.
 * restore reads a store's sub-stores back through MiscTimeReporterCondition.restore, in the order
 * stores() yields them. An empty collection passed to copyOf maps to one shared empty instance.
 */
package de.galberex.xzwo.misc.time;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MiscTimeReporterConditionList
    extends PbBaseArrayList<MiscTimeReporterCondition,
        MiscTimeReporterConditionList.Builder,
        MiscTimeReporterConditionList> {
  /**
   * Shared empty list, returned by copyOf and by the Builder's copyToListImpl for empty input.
   */
  private static final MiscTimeReporterConditionList EMPTY_INSTANCE =
      new MiscTimeReporterConditionList(ImmutableList.of());

  public static MiscTimeReporterConditionList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * ImmutableList.copyOf rejects null elements and detaches the result from later changes to the
   * collection.
   */
  public static MiscTimeReporterConditionList copyOf(
      Collection<MiscTimeReporterCondition> collection) {
    PbArguments.checkNotNull(collection, "collection");

    if (collection.isEmpty()) {
      return getEmptyInstance();
    }

    return new MiscTimeReporterConditionList(
        ImmutableList.copyOf(collection));
  }

  public static MiscTimeReporterConditionList restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private MiscTimeReporterConditionList(
      ImmutableList<MiscTimeReporterCondition> list) {
    super(list);
  }

  /**
   * Addresses come from PbStoreAddress.fromIndex with the running index and the list size; for
   * three conditions that is index 0, 1 and 2, each with size 3. Every condition is stored with
   * the same includeDefaults flag, and an empty list gives an empty store.
   */
  public PbStore store(final boolean includeDefaults) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    int index = 0;
    for (final MiscTimeReporterCondition condition : this.list) {
      storeBuilder.setStore(
          PbStoreAddress.fromIndex(
              index++,
              size()),
          condition.store(includeDefaults));
    }

    return storeBuilder.build();
  }

  @Override
  public MiscTimeReporterCondition[] toArray() {
    // Returns a typed array sized to the list rather than an Object[].
    return this.list.toArray(new MiscTimeReporterCondition[size()]);
  }

  @Override
  public String toString() {
    return store(false).toString();
  }

  /**
   * Constructs the list directly, so unlike the static copyOf, an empty list here yields a new
   * instance and not the shared one.
   */
  @Override
  protected MiscTimeReporterConditionList
  copyOfImpl(List<MiscTimeReporterCondition> list) {
    return new MiscTimeReporterConditionList(ImmutableList.copyOf(list));
  }

  @Override
  protected MiscTimeReporterConditionList.Builder copyToBuilderImpl(
      ImmutableList<MiscTimeReporterCondition> list) {
    return new MiscTimeReporterConditionList.Builder(list);
  }

  public static final class Builder
      extends PbBaseArrayList.Builder<MiscTimeReporterCondition,
      MiscTimeReporterConditionList,
      MiscTimeReporterConditionList.Builder> {
    public static MiscTimeReporterConditionList.Builder
    newInstance() {
      return new MiscTimeReporterConditionList.Builder();
    }

    public static MiscTimeReporterConditionList.Builder
    newInstance(final int initialCapacity) {
      return new MiscTimeReporterConditionList.Builder(initialCapacity);
    }

    public static MiscTimeReporterConditionList.Builder copyOf(
        final Collection<MiscTimeReporterCondition> collection) {
      return new MiscTimeReporterConditionList.Builder(collection);
    }

    public static MiscTimeReporterConditionList.Builder copyOf(
        final MiscTimeReporterConditionList source) {
      return new MiscTimeReporterConditionList.Builder(source);
    }

    /**
     * Sizes the builder to the number of sub-stores and restores them in iteration order. The
     * sub-stores' addresses are never read, so order alone decides where each condition lands in
     * the list.
     */
    public static MiscTimeReporterConditionList.Builder restore(
        final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final MiscTimeReporterConditionList.Builder builder =
          newInstance(store.stores().size());

      for (final PbStore conditionStore : store.stores()) {
        builder.add(MiscTimeReporterCondition.restore(conditionStore));
      }

      return builder;
    }

    private Builder() {
      super();
    }

    private Builder(final int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(
        final Collection<MiscTimeReporterCondition> collection) {
      super(collection);
    }

    private Builder(
        final MiscTimeReporterConditionList source) {
      super(source);
    }

    @Override
    public MiscTimeReporterCondition[] toArray() {
      return this.list.toArray(new MiscTimeReporterCondition[size()]);
    }

    public PbStore store(final boolean includeDefaults) {
      return build().store(includeDefaults);
    }

    @Override
    protected MiscTimeReporterConditionList.Builder
    copyOfImpl(List<MiscTimeReporterCondition> list) {
      return copyOf(list);
    }

    /**
     * Goes through the outer copyOf, so building an empty builder gives the shared empty instance.
     */
    @Override
    protected MiscTimeReporterConditionList copyToListImpl(
        ArrayList<MiscTimeReporterCondition> list) {
      return MiscTimeReporterConditionList.copyOf(list);
    }
  }
}
