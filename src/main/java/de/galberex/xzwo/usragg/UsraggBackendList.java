/*
 * Holds an ordered list of backend entries on top of PbBaseArrayList, with a builder for changes.
 * Storing writes each backend's own store as a nested store under an address made from its
 * position and the list size. Restoring walks the nested stores that store.stores() returns and
 * restores each one as a backend. Empty input from copyOf or the builder maps to one shared empty
 * instance. The builder can also remove every entry whose directory name equals a given optional.
 */
package de.galberex.xzwo.usragg;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class UsraggBackendList extends PbBaseArrayList<UsraggBackend, UsraggBackendList.Builder, UsraggBackendList> {
  /**
   * Shared result for every empty list that copyOf produces, including lists built from an empty
   * builder.
   */
  private final static UsraggBackendList EMPTY_INSTANCE = new UsraggBackendList(ImmutableList.of());

  public static UsraggBackendList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static UsraggBackendList copyOf(final Collection<UsraggBackend> collection) {
    checkNotNull(collection, "collection");

    // An empty collection returns the shared instance instead of allocating a new list.
    if (collection.isEmpty()) {
      return getEmptyInstance();
    }

    // Guava's ImmutableList.copyOf rejects null elements, so a collection containing null fails
    // here.
    return new UsraggBackendList(ImmutableList.copyOf(collection));
  }

  public static UsraggBackendList restore(final PbStore store) {
    return UsraggBackendList.Builder.restore(store).build();
  }

  // *** instance ***

  private UsraggBackendList(final ImmutableList<UsraggBackend> list) {
    super(list);
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    { // store paths
      // The index counts up from zero in list order. For example, three backends are stored at
      // fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2, 3).
      int index = 0;
      for (final UsraggBackend path : this.list) {
        storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), path.store());
      }
    }

    return storeBuilder.build();
  }

  @Override
  public UsraggBackend[] toArray() {
    // The array is sized exactly to the list, so toArray fills it rather than allocating another.
    return this.list.toArray(new UsraggBackend[size()]);
  }

  @Override
  protected UsraggBackendList copyOfImpl(final List<UsraggBackend> list) {
    // Unlike the static copyOf, this always creates a new list, even when the input is empty.
    return new UsraggBackendList(ImmutableList.copyOf(list));
  }

  @Override
  protected Builder copyToBuilderImpl(final ImmutableList<UsraggBackend> list) {
    return new Builder(list);
  }

  @Override
  public String toString() {
    return store().toString();
  }

  // *** nested classes ***

  public static final class Builder extends PbBaseArrayList.Builder<UsraggBackend, UsraggBackendList, Builder> {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(final int initialCapacity) {
      return new Builder(initialCapacity);
    }

    public static Builder copyOf(final Collection<UsraggBackend> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(final UsraggBackendList source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      checkNotNull(store, "store");

      // Capacity is preset to the number of nested stores, and each one is restored as a backend
      // and appended in the order stores() returns them.
      final Builder builder = newInstance(store.stores().size());
      for (final PbStore pathStore : store.stores()) {
        builder.add(UsraggBackend.restore(pathStore));
      }

      return builder;
    }

    // *** instance ***

    private Builder() {
      super();
    }

    private Builder(final int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(final Collection<UsraggBackend> collection) {
      super(collection);
    }

    private Builder(final UsraggBackendList source) {
      super(source);
    }

    /**
     * Removes every matching entry, not just the first, by comparing each backend's optional name
     * with the argument through equals.
     */
    public void removeByDirectoryName(final PbOptional<CsObjectRecordName> directoryName) {
      checkNotNull(directoryName, "directoryName");

      final Iterator<UsraggBackend> it = iterator();
      while (it.hasNext()) {
        final UsraggBackend backend = it.next();

        if (backend.getDirectoryName().equals(directoryName)) {
          // Removing through the iterator keeps the loop valid while the list shrinks.
          it.remove();
        }
      }
    }

    @Override
    public UsraggBackend[] toArray() {
      return this.list.toArray(new UsraggBackend[size()]);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    protected Builder copyOfImpl(final List<UsraggBackend> list) {
      return copyOf(list);
    }

    @Override
    protected UsraggBackendList copyToListImpl(final ArrayList<UsraggBackend> list) {
      // Going through UsraggBackendList.copyOf makes an empty builder produce the shared empty
      // instance.
      return UsraggBackendList.copyOf(list);
    }
  }
}
