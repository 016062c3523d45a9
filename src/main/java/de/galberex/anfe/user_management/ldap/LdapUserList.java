package de.galberex.anfe.user_management.ldap;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** LDAP User List */
public final class LdapUserList
  extends
    PbBaseArrayList<LdapUser, LdapUserList.Builder, LdapUserList> {

  /** Returns the empty LDAP user list instance */
  public static LdapUserList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Returns an LDAP user list with the elements of the given collection in the
   * iteration order of the given collection.
   *
   * @param collection
   *   The collection.
   *
   * @return
   *   The LDAP user list.
   */
  public static LdapUserList copyOf(
    final Collection<LdapUser> collection
  ) {
    PbArguments.checkNotNull(collection, "collection");

    // An empty collection yields the shared empty instance, so no new list object is allocated for
    // it.
    if (collection.isEmpty()) {
      return getEmptyInstance();
    }

    return new LdapUserList(ImmutableList.copyOf(collection));
  }

  /**
   * Restores an LDAP user list from the given store. Entries that cannot be
   * restored are skipped.
   *
   * @param store
   *   The store.
   *
   * @return
   *   The LDAP user list.
   */
  public static LdapUserList restore(
    final PbStore store
  ) {
    // Entries whose restoration throws are dropped by the builder, so the result can hold fewer
    // users than the store has child stores.
    return Builder.restore(store).build();
  }

  //
  // Privacy
  //

  /** Private constructor; Users use the factory methods. */
  private LdapUserList(
    final ImmutableList<LdapUser> list
  ) {
    super(list);
  }

  //
  // Object
  //

  /** {@inheritDoc} */
  @Override
  public String toString() {
    // The text form is the stored form, so it is rebuilt on every call and costs a full store of
    // all elements.
    return store().toString();
  }

  //
  // Store
  //

  /** Stores the elements of this list, addressed by their index. */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    int index = 0;

    for (final LdapUser element : list) {
      // Each address is built from the element's index and the list size, so the order of
      // iteration decides which address a user gets.
      storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()), element.store());
    }

    return storeBuilder.build();
  }

  /** {@inheritDoc} */
  @Override
  public LdapUser[] toArray() {
    // Sizing the array to the list means the elements are written into it directly, without a
    // second allocation.
    return list.toArray(new LdapUser[this.size()]);
  }

  //
  // Hook
  //

  /** {@inheritDoc} */
  @Override
  protected LdapUserList copyOfImpl(
    final List<LdapUser> list
  ) {
    // Copying into an immutable list keeps later changes to the given list from reaching this one.
    return new LdapUserList(ImmutableList.copyOf(list));
  }

  /** {@inheritDoc} */
  @Override
  protected Builder copyToBuilderImpl(
    final ImmutableList<LdapUser> list
  ) {
    return new Builder(list);
  }

  //
  // Inner
  //

  /** LDAP User List Builder */
  public static final class Builder
    extends
      PbBaseArrayList.Builder<LdapUser, LdapUserList, Builder> {

    /** Creates an empty builder. */
    public static Builder newInstance() {
      return new Builder();
    }

    /** Creates an empty builder with the given initial capacity. */
    public static Builder newInstance(
      final int initialCapacity
    ) {
      return new Builder(initialCapacity);
    }

    /** Creates a collection builder. */
    public static Builder copyOf(
      final Collection<LdapUser> collection
    ) {
      return new Builder(collection);
    }

    /** Creates a collection builder. */
    public static Builder copyOf(
      final LdapUserList source
    ) {
      return new Builder(source);
    }

    /**
     * Restore a builder from the given store. Entries that cannot be
     * restored are skipped.
     *
     * @param store
     *   The store.
     *
     * @return
     *   The builder.
     */
    public static Builder restore(
      final PbStore store
    ) {
      PbArguments.checkNotNull(store, "store");

      // The capacity is the number of child stores, an upper bound, since failed entries are not
      // added.
      final Builder builder = newInstance(store.stores().size());

      for (final PbStore routeStore : store.stores()) {
        try {
          // A PbRestorationException on one entry is swallowed and that entry is left out; other
          // exceptions still propagate.
          builder.add(LdapUser.restore(routeStore));
        } catch (final PbRestorationException ex) {
        }
      }

      return builder;
    }

    /** {@inheritDoc} */
    @Override
    public LdapUser[] toArray() {
      return list.toArray(new LdapUser[this.size()]);
    }

    //
    // Value
    //

    public PbStore store() {
      // Builds a full list first, so this costs a copy of the builder's contents each time.
      return this.build().store();
    }

    //
    // Hooks
    //

    /** {@inheritDoc} */
    @Override
    protected Builder copyOfImpl(
      final List<LdapUser> list
    ) {
      return Builder.copyOf(list);
    }

    /** {@inheritDoc} */
    @Override
    protected LdapUserList copyToListImpl(
      final ArrayList<LdapUser> list
    ) {
      // Goes through the list factory, so an empty builder yields the shared empty instance.
      return LdapUserList.copyOf(list);
    }

    //
    // Privacy
    //

    /** Private constructor; Users use the factory methods. */
    private Builder() {
    }
    
    /** Private constructor; Users use the factory methods. */
    private Builder(
      final int initialCapacity
    ) {
      super(initialCapacity);
    }

    /** Private constructor; Users use the factory methods. */
    private Builder(
      final Collection<LdapUser> collection
    ) {
      super(collection);
    }

    /** Private constructor; Users use the factory methods. */
    private Builder(
      final LdapUserList source
    ) {
      super(source);
    }

  }

  //
  // Privacy
  //

  private static final LdapUserList
    EMPTY_INSTANCE = new LdapUserList(ImmutableList.of());

}
