/*
 * Holds an immutable, ordered sequence of Count values backed by a Guava ImmutableList, with a
 * mutable Builder over an ArrayList for assembling one. Builder.build and the list-returning
 * methods of CountList all go through copyOf, which hands back the single shared empty instance
 * whenever the input is empty. A list is written out by store as one int per position, keyed by
 * PbStoreAddress.fromIndex, and read back by restore, which routes through Builder.restore and
 * then build. Equality and hashing follow element order and values, and the outer class caches its
 * hash lazily.
 */
package de.galberex.base;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

/**
 * Immutable list of {@link Count Counts}.
 */
public final class CountList
  implements Iterable<Count> {

  /**
   * The constructor is reached only here and from copyOf for non-empty input, so this is the only
   * empty CountList that can exist.
   */
  private static final CountList EMPTY_INSTANCE = new CountList(ImmutableList.<Count>of());

  public static CountList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Elements are copied into an ImmutableList, so later changes to the passed list do not show
   * here; ImmutableList.copyOf throws NullPointerException on a null element.
   */
  public static CountList copyOf(List<Count> counts) {
    PbArguments.checkNotNull(counts, "counts");

    if (counts.isEmpty())
      return getEmptyInstance();

    return new CountList(ImmutableList.copyOf(counts));
  }

  /**
   * Because Builder.restore skips entries that map to no Count, the restored list can be shorter
   * than the one that was stored.
   */
  public static CountList restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private final ImmutableList<Count> counts;
  /**
   * Lazily cached hashCode, where 0 means not yet computed; a list whose real hash is 0 is simply
   * recomputed on each call and still returns the right value.
   */
  private int hash;

  private CountList(ImmutableList<Count> counts) {
    PbArguments.checkNotNull(counts, "counts");

    this.counts = counts;
  }

  public boolean isEmpty() {
    return counts.isEmpty();
  }

  public int size() {
    return counts.size();
  }

  public boolean contains(Count count) {
    return counts.contains(count);
  }

  public boolean containsAll(CountList list) {
    PbArguments.checkNotNull(list, "list");

    return counts.containsAll(list.counts);
  }

  public int indexOf(Count count) {
    PbArguments.checkNotNull(count, "count");

    return counts.indexOf(count);
  }

  public int lastIndexOf(Count count) {
    PbArguments.checkNotNull(count, "count");

    return counts.lastIndexOf(count);
  }

  public Count get(int index) {
    return counts.get(index);
  }

  @Override
  public Iterator<Count> iterator() {
    return counts.iterator();
  }

  public ListIterator<Count> listIterator() {
    return counts.listIterator();
  }

  public ListIterator<Count> listIterator(int index) {
    return counts.listIterator(index);
  }

  /**
   * For [a, b, c] this gives [c, b, a]; an empty list yields the shared empty instance through
   * copyOf.
   */
  public CountList reverse() {
    return copyOf(counts.reverse());
  }

  /**
   * fromIndex is inclusive and toIndex exclusive; ImmutableList throws IndexOutOfBoundsException
   * for out-of-range bounds, and equal bounds give the shared empty instance.
   */
  public CountList subList(int fromIndex, int toIndex) {
    return copyOf(counts.subList(fromIndex, toIndex));
  }

  /**
   * The array is sized exactly to size(), so toArray fills and returns it instead of allocating
   * another.
   */
  public Count[] toArray() {
    return counts.toArray(new Count[size()]);
  }

  /**
   * Each element is written as its intValue at an address built from its position and the total
   * size, so order survives the round trip; three counts go to fromIndex(0,3), fromIndex(1,3) and
   * fromIndex(2,3).
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    int index = 0;

    for (Count count : counts) {
      storeBuilder.setValueInt(
        PbStoreAddress.fromIndex(index++, size()),
        count.intValue()
      );
    }

    return storeBuilder.build();
  }

  /**
   * The returned Builder holds its own ArrayList copy, so edits to it leave this list untouched.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;

    if (result == 0) {
      result = counts.hashCode();

      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof CountList))
      return false;

    CountList other = (CountList) obj;

    // Equal lists always have equal hashes, so two cached, differing hashes prove inequality
    // without an element comparison; if either side is still 0, the full comparison runs.
    if (hash != 0 && other.hash != 0 && hash != other.hash)
      return false;

    if (!counts.equals(other.counts))
      return false;

    return true;
  }

  @Override
  public String toString() {
    // The text is whatever PbStore.toString renders for the stored int values.
    return store().toString();
  }

  /**
   * Mutable counterpart for assembling a CountList; each method taking a Count, list, builder or
   * collection first checks that argument is not null with PbArguments.checkNotNull.
   */
  public final static class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(int initialCapacity) {
      return new Builder(initialCapacity);
    }

    public static Builder copyOf(Collection<? extends Count> counts) {
      return new Builder(counts);
    }

    public static Builder copyOf(CountList source) {
      return new Builder(source);
    }

    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      // The number of child stores only sets the initial capacity; the loop itself walks
      // entries().
      Builder builder = newInstance(store.stores().size());

      for (PbStore.Entry countEntry : store.entries()) {
        // Count.fromInt gives an empty optional for an int with no matching Count, and such an
        // entry is skipped instead of failing the restore.
        PbOptional<Count> count = Count.fromInt(countEntry.getValueAsInt());

        if (count.isPresent()) {
          builder.add(count.get());
        }
      }

      return builder;
    }

    private final List<Count> counts;

    private Builder() {
      counts = new ArrayList<>();
    }

    private Builder(int initialCapacity) {
      counts = new ArrayList<>(initialCapacity);
    }

    /**
     * A fresh ArrayList is made, so the builder never shares storage with the caller's collection.
     */
    private Builder(Collection<? extends Count> counts) {
      PbArguments.checkNotNull(counts, "counts");

      this.counts = new ArrayList<>(counts);
    }

    private Builder(CountList source) {
      PbArguments.checkNotNull(source, "source");

      this.counts = new ArrayList<>(source.counts);
    }

    public int size() {
      return counts.size();
    }

    public boolean isEmpty() {
      return counts.isEmpty();
    }

    public boolean contains(Count count) {
      PbArguments.checkNotNull(count, "count");

      return counts.contains(count);
    }

    public boolean containsAll(CountList list) {
      PbArguments.checkNotNull(list, "list");

      return counts.containsAll(list.counts);
    }

    public boolean add(Count count) {
      PbArguments.checkNotNull(count, "count");

      return counts.add(count);
    }

    public void add(int index, Count count) {
      PbArguments.checkNotNull(count, "count");

      counts.add(index, count);
    }

    public boolean addAll(CountList list) {
      PbArguments.checkNotNull(list, "list");

      return counts.addAll(list.counts);
    }

    public boolean addAll(Builder builder) {
      PbArguments.checkNotNull(builder, "builder");

      return counts.addAll(builder.counts);
    }

    public boolean addAll(Collection<Count> counts) {
      PbArguments.checkNotNull(counts, "counts");

      return this.counts.addAll(counts);
    }

    public boolean addAll(int index, CountList list) {
      PbArguments.checkNotNull(list, "list");

      return counts.addAll(index, list.counts);
    }

    public boolean addAll(int index, Builder builder) {
      PbArguments.checkNotNull(builder, "builder");

      return counts.addAll(index, builder.counts);
    }

    public boolean addAll(int index, Collection<Count> counts) {
      PbArguments.checkNotNull(counts, "counts");

      return this.counts.addAll(index, counts);
    }

    public boolean remove(Count count) {
      PbArguments.checkNotNull(count, "count");

      return counts.remove(count);
    }

    public Count remove(int index) {
      return counts.remove(index);
    }

    public boolean removeAll(CountList list) {
      PbArguments.checkNotNull(list, "list");

      return counts.removeAll(list.counts);
    }

    public boolean removeAll(Builder builder) {
      PbArguments.checkNotNull(builder, "builder");

      return counts.removeAll(builder.counts);
    }

    public boolean removeAll(Collection<Count> counts) {
      PbArguments.checkNotNull(counts, "counts");

      return this.counts.removeAll(counts);
    }

    public boolean retainAll(CountList list) {
      PbArguments.checkNotNull(list, "list");

      return counts.retainAll(list.counts);
    }

    public boolean retainAll(Builder builder) {
      PbArguments.checkNotNull(builder, "builder");

      return counts.retainAll(builder.counts);
    }

    public boolean retainAll(Collection<Count> counts) {
      PbArguments.checkNotNull(counts, "counts");

      return this.counts.retainAll(counts);
    }

    public void clear() {
      counts.clear();
    }

    public Count get(int index) {
      return counts.get(index);
    }

    public Count set(int index, Count count) {
      PbArguments.checkNotNull(count, "count");

      return counts.set(index, count);
    }

    public int indexOf(Count count) {
      PbArguments.checkNotNull(count, "count");

      return counts.indexOf(count);
    }

    public int lastIndexOf(Count count) {
      PbArguments.checkNotNull(count, "count");

      return counts.lastIndexOf(count);
    }

    public Iterator<Count> iterator() {
      return counts.iterator();
    }

    public ListIterator<Count> listIterator() {
      return counts.listIterator();
    }

    public ListIterator<Count> listIterator(int index) {
      return counts.listIterator(index);
    }

    /**
     * counts.subList is only a view; wrapping it in a new Builder copies it, so the result stays
     * independent of later changes to this builder.
     */
    public Builder subList(int fromIndex, int toIndex) {
      return new Builder(counts.subList(fromIndex, toIndex));
    }

    public Count[] toArray() {
      return counts.toArray(new Count[size()]);
    }

    /**
     * Each call takes a fresh snapshot through copyOf, so edits made afterwards do not reach a
     * CountList already built.
     */
    public CountList build() {
      return CountList.copyOf(counts);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * A CountList is built on every call, so hashing costs a full copy; this matches equals, which
     * also compares built lists.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      // A Builder never equals a CountList, even one with the same elements.
      if (!(obj instanceof Builder))
        return false;

      Builder other = (Builder) obj;

      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

}
