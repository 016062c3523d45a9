/*
 * Holds an immutable sorted set of role ids on top of PbBaseTreeSet, adding case-insensitive
 * lookup and persistence. The static factories and the Builder's copyOfImpl return the shared
 * empty instance for empty input. The protected copyOfImpl and copyToBuilderImpl overrides wrap a
 * given set directly. store writes ids under index-based addresses, and restore parses the stored
 * values back through the Builder, skipping values that are not valid ids.
 */
package de.galberex.anfe.user_management;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public final class RoleIdSet
    extends PbBaseTreeSet<RoleId, RoleIdSet.Builder, RoleIdSet> {
  private static final RoleIdSet EMPTY_INSTANCE = new RoleIdSet(ImmutableSortedSet.<RoleId> of());

  public static RoleIdSet getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static RoleIdSet newInstance(RoleId... values) {
    PbArguments.checkNotNull(values, "values");

    if (values.length == 0) {
      return getEmptyInstance();
    }

    return new RoleIdSet(ImmutableSortedSet.copyOf(values));
  }

  public static RoleIdSet copyOf(Collection<RoleId> collection) {
    PbArguments.checkNotNull(collection, "collection");

    if (collection.isEmpty()) {
      return getEmptyInstance();
    }

    return new RoleIdSet(ImmutableSortedSet.copyOf(collection));
  }

  /**
   * copyOfSorted keeps the source set's comparator, so the result follows that set's ordering
   * rather than always the natural one.
   */
  public static RoleIdSet copyOf(SortedSet<RoleId> collection) {
    PbArguments.checkNotNull(collection, "collection");

    if (collection.isEmpty()) {
      return getEmptyInstance();
    }

    return new RoleIdSet(ImmutableSortedSet.copyOfSorted(collection));
  }

  public static RoleIdSet restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private RoleIdSet(ImmutableSortedSet<RoleId> set) {
    super(set);
  }

  /**
   * Needed because RoleId ordering is case-sensitive: a set can hold both "abc" and "ABC", and
   * contains treats them as different while this linear scan matches either. A null id throws
   * unless the set is empty.
   */
  public boolean containsIgnoreCase(RoleId id) {
    for (RoleId element : set) {
      if (element.toString().equalsIgnoreCase(id.toString())) {
        return true;
      }
    }

    return false;
  }

  /**
   * True for an empty argument; otherwise it checks each id with containsIgnoreCase and stops at
   * the first miss.
   */
  public boolean containsAllIgnoreCase(RoleIdSet set) {
    PbArguments.checkNotNull(set, "set");

    for (RoleId id : set) {
      if (!containsIgnoreCase(id)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Writes ids in ascending order at indexes 0 to size() - 1, passing size() with each index.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;

    for (RoleId id : set) {
      storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), id);
    }

    return storeBuilder.build();
  }

  @Override
  public RoleId[] toArray() {
    return set.toArray(new RoleId[set.size()]);
  }

  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * Wraps the given set directly, without the empty-instance check that the static factories make.
   */
  @Override
  protected RoleIdSet copyOfImpl(ImmutableSortedSet<RoleId> set) {
    return new RoleIdSet(set);
  }

  @Override
  protected Builder copyToBuilderImpl(ImmutableSortedSet<RoleId> set) {
    return new Builder(set);
  }

  public static final class Builder
      extends PbBaseTreeSet.Builder<RoleId, RoleIdSet, Builder> {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(Collection<RoleId> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(SortedSet<RoleId> source) {
      return new Builder(source);
    }

    public static Builder copyOf(RoleIdSet source) {
      return new Builder(source);
    }

    /**
     * The order of values in the store does not matter because the builder sorts them. Values that
     * RoleId.fromString rejects are dropped without error.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();

      for (String id : store.values()) {
        PbOptional<RoleId> roleId = RoleId.fromString(id);
        if (roleId.isPresent()) {
          builder.add(roleId.get());
        }
      }

      return builder;
    }

    private Builder() {
    }

    private Builder(Collection<RoleId> collection) {
      super(collection);
    }

    private Builder(SortedSet<RoleId> source) {
      super(source);
    }

    private Builder(RoleIdSet source) {
      super(source);
    }

    public boolean containsIgnoreCase(RoleId id) {
      for (RoleId element : set) {
        if (element.toString().equalsIgnoreCase(id.toString())) {
          return true;
        }
      }

      return false;
    }

    public boolean containsAllIgnoreCase(RoleIdSet set) {
      PbArguments.checkNotNull(set, "set");

      for (RoleId id : set) {
        if (!containsIgnoreCase(id)) {
          return false;
        }
      }

      return true;
    }

    /**
     * Builds an immutable copy first, so the stored form matches what build would return at that
     * moment.
     */
    public PbStore store() {
      return build().store();
    }

    @Override
    public RoleId[] toArray() {
      return set.toArray(new RoleId[size()]);
    }

    /**
     * A TreeSet resolves to the SortedSet overload of copyOf, so its comparator carries over and
     * empty contents yield the shared empty instance.
     */
    @Override
    protected RoleIdSet copyOfImpl(TreeSet<RoleId> set) {
      return RoleIdSet.copyOf(set);
    }
  }
}
