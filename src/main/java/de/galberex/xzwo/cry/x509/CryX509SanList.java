package de.galberex.xzwo.cry.x509;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import de.galberex.cry.x509.CryX509San;

/**
 * List of objects with class {@link CryX509San}.
 */
public final class CryX509SanList extends PbBaseArrayList<CryX509San, CryX509SanList.Builder, CryX509SanList> {
  /**
   * Shared by every empty result of copyOf, so callers may get this same instance back; it holds
   * an ImmutableList and cannot be changed.
   */
  private static final CryX509SanList EMPTY_INSTANCE = new CryX509SanList(ImmutableList.of());

  /**
   * Returns an empty read-only instance with class {@link CryX509SanList}.
   *
   * @return Empty instance with class {@link CryX509SanList}.
   */
  public static CryX509SanList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Returns a read-only copy of the given elements as instance of class {@link CryX509SanList}.
   *
   * @param collection Collection with elements to copy to instance of class {@link CryX509SanList}.
   * @return Instance with class {@link CryX509SanList}.
   * @throws IllegalArgumentException If parameter {@code collection} is invalid.
   */
  public static CryX509SanList copyOf(Collection<CryX509San> collection) {
    PbArguments.checkNotNull(collection, "collection");
    // An empty collection yields the shared empty instance instead of a new object, so identity
    // comparison with getEmptyInstance() holds for empty copies made here.
    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    // ImmutableList.copyOf rejects null elements with a NullPointerException, so a collection
    // holding null fails here rather than later in store().
    return new CryX509SanList(ImmutableList.copyOf(collection));
  }

  /**
   * Restore instance of class {@link CryX509SanList} from data read from a persistent store.
   * Elements that cannot be restored are skipped.
   *
   * @param store Persistent data store with data for instance of class {@link CryX509SanList}
   *     (including child objects).
   * @return Newly restored instance.
   * @throws IllegalArgumentException If parameter {@code store} is invalid.
   */
  public static CryX509SanList restore(PbStore store) {
    // Elements whose child store fails to restore are dropped by the builder, so the result may be
    // shorter than the stored list and indices are not kept.
    return CryX509SanList.Builder.restore(store).build();
  }

  /**
   * Private so every instance goes through copyOf, restore or the builder; the list passed in is
   * expected to be immutable already.
   */
  private CryX509SanList(ImmutableList<CryX509San> list) {
    super(list);
  }

  /**
   * Store instance to a persistent data store.
   *
   * @return Persistent data store with all data of instance of class {@link CryX509SanList}
   *     (including child objects).
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;
    // Each element is written under an address built from its position and the total size; for
    // three elements the indices are 0, 1 and 2, each paired with size 3.
    for (CryX509San san : list) {
      storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), san.store());
    }
    return storeBuilder.build();
  }

  /**
   * Return array with all objects of this list.
   *
   * @return Array with all objects of this list.
   */
  @Override
  public CryX509San[] toArray() {
    // Passing an array of exact size lets toArray fill it in place rather than allocate a second
    // one.
    return list.toArray(new CryX509San[size()]);
  }

  /**
   * Return human readable string.
   *
   * @return Human readable string.
   */
  @Override
  public String toString() {
    // The text is the stored form, so it is built by a full store() on every call and costs as
    // much as persisting the list.
    return store().toString();
  }

  @Override
  protected CryX509SanList copyOfImpl(List<CryX509San> list) {
    // Unlike the public copyOf, this does not return the shared empty instance for an empty list.
    return new CryX509SanList(ImmutableList.copyOf(list));
  }

  @Override
  protected CryX509SanList.Builder copyToBuilderImpl(ImmutableList<CryX509San> list) {
    return new CryX509SanList.Builder(list);
  }

  /**
   * Builder for class {@link CryX509SanList} (for immutable lists of objects of
   * class {@link CryX509San}).
   */
  public static final class Builder
      extends PbBaseArrayList.Builder<CryX509San, CryX509SanList,
                                      CryX509SanList.Builder> {
    /**
     * Returns new instance of {@link CryX509SanList.Builder}.
     *
     * @return New instance of {@link CryX509SanList.Builder}.
     */
    public static CryX509SanList.Builder newInstance() {
      return new CryX509SanList.Builder();
    }

    /**
     * Returns new instance of {@link CryX509SanList.Builder}.
     *
     * @param initialCapacity Initial capacity (number of elements).
     * @return New instance of {@link CryX509SanList.Builder}.
     */
    public static CryX509SanList.Builder newInstance(int initialCapacity) {
      return new CryX509SanList.Builder(initialCapacity);
    }

    /**
     * Returns a new {@link CryX509SanList.Builder} with a copy of the given elements.
     *
     * @param collection Collection with elements to copy to {@link CryX509SanList.Builder}.
     * @return New instance of {@link CryX509SanList.Builder} with copy of elements from {@code collection}.
     * @throws IllegalArgumentException If parameter {@code collection} is invalid.
     */
    public static CryX509SanList.Builder copyOf(Collection<CryX509San> collection) {
      return new CryX509SanList.Builder(collection);
    }

    /**
     * Returns a new {@link CryX509SanList.Builder} with a copy of the given elements.
     *
     * @param source Source list with elements to copy to {@link CryX509SanList.Builder}.
     * @throws IllegalArgumentException If parameter {@code source} is invalid.
     */
    public static CryX509SanList.Builder copyOf(CryX509SanList source) {
      return new CryX509SanList.Builder(source);
    }

    /**
     * Restore instance of class {@link CryX509SanList.Builder} from data read from a persistent store.
     * Elements that cannot be restored are skipped.
     *
     * @param store Persistent data store with data for instance of class {@link CryX509SanList.Builder}
     *     (including child objects).
     * @return Newly restored instance.
     * @throws IllegalArgumentException If parameter {@code store} is invalid.
     */
    public static CryX509SanList.Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      // Capacity is sized to the number of child stores, which is an upper bound because failed
      // elements are skipped.
      final CryX509SanList.Builder builder = CryX509SanList.Builder.newInstance(store.stores().size());
      for (PbStore currentStore : store.stores()) {
        try {
          // A child that throws PbRestorationException is silently omitted; any other exception
          // still propagates and aborts the whole restore.
          builder.add(CryX509San.restore(currentStore));
        } catch (PbRestorationException ignore) {
        }
      }
      return builder;
    }

    private Builder() {
    }

    private Builder(int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(Collection<CryX509San> collection) {
      super(collection);
    }

    private Builder(CryX509SanList source) {
      super(source);
    }

    /**
     * Return array with all objects of this list.
     *
     * @return Array with all objects of this list.
     */
    @Override
    public CryX509San[] toArray() {
      return list.toArray(new CryX509San[size()]);
    }

    /**
     * Store instance to a persistent data store.
     *
     * @return Persistent data store with all data of instance of class {@link CryX509SanList}
     *     (including child objects).
     */
    public PbStore store() {
      // Builds a fresh immutable list on each call, so storing a builder copies all its elements
      // first.
      return build().store();
    }

    @Override
    protected CryX509SanList.Builder copyOfImpl(List<CryX509San> list) {
      // Delegates to the public factory, so the same argument checks as Builder.copyOf apply.
      return CryX509SanList.Builder.copyOf(list);
    }

    @Override
    protected CryX509SanList copyToListImpl(ArrayList<CryX509San> list) {
      // Goes through the public copyOf, so an empty builder yields the shared empty instance.
      return CryX509SanList.copyOf(list);
    }
  }
}
