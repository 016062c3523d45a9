/*
 * Holds an immutable list of PbNotEmptyString values together with a mutable Builder. Storing
 * writes each string, in list order, as a plain value into an array-form PbStore. Restoring reads
 * the store's value strings into a Builder and builds the list from it. The base list and base
 * builder convert between each other through copyOfImpl, copyToBuilderImpl and copyToListImpl. The
 * shared empty instance is used when copyOf gets an empty collection.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PbNotEmptyStringList extends
                                   PbBaseArrayList<PbNotEmptyString,
                                               PbNotEmptyStringList.Builder,
                                               PbNotEmptyStringList> {
  /**
   * Shared by every empty result of copyOf, so those empty lists are one and the same object.
   */
  private static final PbNotEmptyStringList EMPTY_INSTANCE = new PbNotEmptyStringList(ImmutableList.of());

  public static PbNotEmptyStringList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Creates an instance with the passed collection.
   *
   * @param collection
   *          The collection the instance shall be created with.
   * @return
   *           the new instance.
   */
  public static PbNotEmptyStringList copyOf(Collection<PbNotEmptyString> collection) {
    PbArguments.checkNotNull(collection, "collection");

    // Returning the shared instance avoids allocating a new empty list for each empty input.
    if (collection.isEmpty())
      return getEmptyInstance();

    return new PbNotEmptyStringList(ImmutableList.copyOf(collection));
  }

  /**
   * Restores an instance from a store.
   *
   * @param store
   *          The store the list shall be restored from.
   * @return
   *           the restored list.
   */
  public static PbNotEmptyStringList restore(PbStore store) {
    // Strings in the store that fail PbNotEmptyString.isOk are skipped without error, so the
    // result may have fewer elements than the store.
    return Builder.restore(store).build();
  }

  private PbNotEmptyStringList(ImmutableList<PbNotEmptyString> list) {
    super(list);
  }

  /**
   * Generates a store out of the strings.
   *
   * @return A store containing all strings of this list.
   */
  public PbStore store() {
    // Uses the array form so that entries are kept by position rather than by address.
    PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

    PbNotEmptyString str;
    for (PbNotEmptyString string: list) {
      str = string;

      storeBuilder.appendValue(str.toString());
    }

    return storeBuilder.build();
  }

  @Override
  public PbNotEmptyString[] toArray() {
    // Passing an array of exactly size() elements lets the list fill it and return it typed as
    // PbNotEmptyString[].
    return list.toArray(new PbNotEmptyString[size()]);
  }

  @Override
  public String toString() {
    return store().toString();
  }

  @Override
  protected PbNotEmptyStringList copyOfImpl(List<PbNotEmptyString> list) {
    // Unlike copyOf, this path has no empty check, so an empty list here gives a new instance
    // rather than the shared one.
    return new PbNotEmptyStringList(ImmutableList.copyOf(list));
  }

  @Override
  protected Builder copyToBuilderImpl(ImmutableList<PbNotEmptyString> list) {
    return new Builder(list);
  }

  public static final class Builder extends
                                   PbBaseArrayList.Builder<PbNotEmptyString,
                                                       PbNotEmptyStringList,
                                                       Builder> {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(int initialCapacity) {
      return new Builder(initialCapacity);
    }

    public static Builder copyOf(Collection<PbNotEmptyString> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(PbNotEmptyStringList source) {
      return new Builder(source);
    }

    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      // Capacity is sized to the store length as an upper bound, since skipped strings are never
      // added.
      Builder builder = Builder.newInstance(store.length());
      for (String str: store.valueStrings()) {
        if (PbNotEmptyString.isOk(str))
          builder.add(PbNotEmptyString.newInstance(str));
      }

      return builder;
    }

    private Builder() {
    }

    private Builder(int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(Collection<PbNotEmptyString> collection) {
      super(collection);
    }

    private Builder(PbNotEmptyStringList source) {
      super(source);
    }

    @Override
    public PbNotEmptyString[] toArray() {
      return list.toArray(new PbNotEmptyString[size()]);
    }

    public PbStore store() {
      // Builds a new list on every call, so the store reflects the builder's contents at that
      // moment.
      return build().store();
    }

    @Override
    protected Builder copyOfImpl(List<PbNotEmptyString> list) {
      return Builder.copyOf(list);
    }

    @Override
    protected PbNotEmptyStringList copyToListImpl(ArrayList<PbNotEmptyString> list) {
      // Going through copyOf means an empty builder builds the shared empty instance.
      return PbNotEmptyStringList.copyOf(list);
    }
  }
}
