/*
 * Holds an ordered list of ActiveNodeCounters in a Guava ImmutableList, with a Builder that wraps
 * an ArrayList and offers the usual List operations, checking the single-element arguments it
 * receives for null. build passes the builder's list to copyOf, which returns the shared empty
 * instance when there are no elements and an ImmutableList copy otherwise. store writes each
 * element at an address derived from its position: the element's comment goes in as the entry
 * value and its counters, without the comment, as a sub-store. Builder.restore reverses this by
 * reading every entry that has a sub-store and passing the entry value back as the comment. The
 * list's hash is cached lazily, and the Builder's equals, hashCode and toString each work on a
 * freshly built list.
 */
package de.galberex.anynodemon.status;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class ActiveNodeCountersList implements Iterable<ActiveNodeCounters> {

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(final int initialCapacity) {
      return new Builder(initialCapacity);
    }

    public static Builder copyOf(final Collection<? extends ActiveNodeCounters> countersList) {
      return new Builder(countersList);
    }

    public static Builder copyOf(final ActiveNodeCountersList source) {
      return new Builder(source);
    }

    /**
     * Presizes the list to the number of sub-stores and appends elements in the order entries()
     * yields them; an entry without a sub-store is skipped, so it adds no element.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance(store.stores().size());
      for (final PbStore.Entry countersEntry : store.entries()) {
        final PbOptional<PbStore> subStore = countersEntry.getOptionalStore();
        if (subStore.isPresent()) {
          // The comment comes from the entry's own value rather than from the sub-store, which
          // matches store(), where the counters are written without their comment.
          builder.add(ActiveNodeCounters.restore(countersEntry.getOptionalValue(), subStore.get()));
        }
      }
      return builder;
    }

    private final List<ActiveNodeCounters> countersList;

    private Builder() {
      this.countersList = new ArrayList<ActiveNodeCounters>();
    }

    private Builder(final int initialCapacity) {
      this.countersList = new ArrayList<ActiveNodeCounters>(initialCapacity);
    }

    /**
     * The elements are copied into a new ArrayList, so later changes to the given collection do
     * not reach this builder.
     */
    private Builder(final Collection<? extends ActiveNodeCounters> countersList) {
      PbArguments.checkNotNull(countersList, "countersList");
      this.countersList = new ArrayList<ActiveNodeCounters>(countersList);
    }

    /**
     * Copies the built list's elements into a mutable ArrayList, so edits to this builder never
     * affect the source list.
     */
    private Builder(final ActiveNodeCountersList source) {
      PbArguments.checkNotNull(source, "source");
      this.countersList = new ArrayList<ActiveNodeCounters>(source.countersList);
    }

    public int size() {
      return this.countersList.size();
    }

    public boolean isEmpty() {
      return this.countersList.isEmpty();
    }

    /**
     * checked
     *
     * @param counters
     * @return
     */
    public boolean contains(final ActiveNodeCounters counters) {
      PbArguments.checkNotNull(counters, "counters");
      return this.countersList.contains(counters);
    }

    public boolean containsAll(final ActiveNodeCountersList list) {
      PbArguments.checkNotNull(list, "list");
      return this.countersList.containsAll(list.countersList);
    }

    /**
     * checked
     *
     * @param counters
     * @return
     */
    public boolean add(final ActiveNodeCounters counters) {
      PbArguments.checkNotNull(counters, "counters");
      return this.countersList.add(counters);
    }

    /**
     * checked
     *
     * @param index
     * @param counters
     */
    public void add(final int index, final ActiveNodeCounters counters) {
      PbArguments.checkNotNull(counters, "counters");
      this.countersList.add(index, counters);
    }

    public boolean addAll(final ActiveNodeCountersList list) {
      PbArguments.checkNotNull(list, "list");
      return this.countersList.addAll(list.countersList);
    }

    public boolean addAll(final Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      return this.countersList.addAll(builder.countersList);
    }

    public boolean addAll(final Collection<ActiveNodeCounters> countersList) {
      PbArguments.checkNotNull(countersList, "countersList");
      return this.countersList.addAll(countersList);
    }

    public boolean addAll(final int index, final ActiveNodeCountersList list) {
      PbArguments.checkNotNull(list, "list");
      return this.countersList.addAll(index, list.countersList);
    }

    public boolean addAll(final int index, final Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      return this.countersList.addAll(index, builder.countersList);
    }

    public boolean addAll(final int index, final Collection<ActiveNodeCounters> countersList) {
      PbArguments.checkNotNull(countersList, "countersList");
      return this.countersList.addAll(index, countersList);
    }

    /**
     * Removes only the first element equal to counters, and returns whether any element was
     * removed.
     */
    public boolean remove(final ActiveNodeCounters counters) {
      PbArguments.checkNotNull(counters, "counters");
      return this.countersList.remove(counters);
    }

    /**
     * An int argument selects this overload and removes by position, shifting later elements one
     * place to the left; an ActiveNodeCounters argument selects the overload above, which removes
     * by equality.
     */
    public ActiveNodeCounters remove(final int index) {
      return this.countersList.remove(index);
    }

    public boolean removeAll(final ActiveNodeCountersList list) {
      PbArguments.checkNotNull(list, "list");
      return this.countersList.removeAll(list.countersList);
    }

    public boolean removeAll(final Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      return this.countersList.removeAll(builder.countersList);
    }

    public boolean removeAll(final Collection<ActiveNodeCounters> countersList) {
      PbArguments.checkNotNull(countersList, "countersList");
      return this.countersList.removeAll(countersList);
    }

    public boolean retainAll(final ActiveNodeCountersList list) {
      PbArguments.checkNotNull(list, "list");
      return this.countersList.retainAll(list.countersList);
    }

    public boolean retainAll(final Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      return this.countersList.retainAll(builder.countersList);
    }

    public boolean retainAll(final Collection<ActiveNodeCounters> countersList) {
      PbArguments.checkNotNull(countersList, "countersList");
      return this.countersList.retainAll(countersList);
    }

    public void clear() {
      this.countersList.clear();
    }

    public ActiveNodeCounters get(final int index) {
      return this.countersList.get(index);
    }

    /**
     * Replaces the element at index and returns the element it replaced; an index outside the
     * range [0, size) throws IndexOutOfBoundsException.
     */
    public ActiveNodeCounters set(final int index, final ActiveNodeCounters counters) {
      PbArguments.checkNotNull(counters, "counters");
      return this.countersList.set(index, counters);
    }

    /**
     * checked
     *
     * @param counters
     * @return
     */
    public int indexOf(final ActiveNodeCounters counters) {
      PbArguments.checkNotNull(counters, "counters");
      return this.countersList.indexOf(counters);
    }

    /**
     * checked
     *
     * @param counters
     * @return
     */
    public int lastIndexOf(final ActiveNodeCounters counters) {
      PbArguments.checkNotNull(counters, "counters");
      return this.countersList.lastIndexOf(counters);
    }

    /**
     * The iterator works directly on the backing ArrayList, so removing through it changes this
     * builder, and changing the builder in another way during iteration makes the iterator fail.
     */
    public Iterator<ActiveNodeCounters> iterator() {
      return this.countersList.iterator();
    }

    public ListIterator<ActiveNodeCounters> listIterator() {
      return this.countersList.listIterator();
    }

    public ListIterator<ActiveNodeCounters> listIterator(final int index) {
      return this.countersList.listIterator(index);
    }

    public Builder subList(final int fromIndex, final int toIndex) {
      // The sublist view is copied into a new Builder, so changes to the returned builder do not
      // write through to this one; fromIndex is inclusive and toIndex is exclusive.
      return new Builder(this.countersList.subList(fromIndex, toIndex));
    }

    public ActiveNodeCounters[] toArray() {
      // Passing an array of exactly the right size lets the list fill it in place, and gives a
      // result typed as ActiveNodeCounters[].
      return this.countersList.toArray(new ActiveNodeCounters[size()]);
    }

    public ActiveNodeCountersList build() {
      // Takes a snapshot of the current contents; ImmutableList.copyOf throws NullPointerException
      // on a null element, so any null added through a collection makes the build fail here.
      return ActiveNodeCountersList.copyOf(this.countersList);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Builds a full list on every call, and the result changes as elements are added or removed.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  /**
   * Shared instance that every empty result of copyOf returns, so all empty lists created that way
   * are the same object.
   */
  private static final ActiveNodeCountersList EMPTY_INSTANCE = new ActiveNodeCountersList(ImmutableList.<ActiveNodeCounters>of());

  public static ActiveNodeCountersList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * checked
   *
   * @param countersList
   * @return
   */
  public static ActiveNodeCountersList copyOf(final List<ActiveNodeCounters> countersList) {
    // An empty list returns the shared empty instance without allocating; any other list is copied
    // into an ImmutableList.
    PbArguments.checkNotNull(countersList, "countersList");
    if (countersList.isEmpty()) {
      return ActiveNodeCountersList.getEmptyInstance();
    } else {
      return new ActiveNodeCountersList(ImmutableList.copyOf(countersList));
    }
  }

  public static ActiveNodeCountersList restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final ImmutableList<ActiveNodeCounters> countersList;

  private int hash;

  private ActiveNodeCountersList(final ImmutableList<ActiveNodeCounters> countersList) {
    PbArguments.checkNotNull(countersList, "countersList");
    this.countersList = countersList;
  }

  public boolean isEmpty() {
    return this.countersList.isEmpty();
  }

  public int size() {
    return this.countersList.size();
  }

  public boolean contains(final ActiveNodeCounters counters) {
    return this.countersList.contains(counters);
  }

  public boolean containsAll(final ActiveNodeCountersList list) {
    PbArguments.checkNotNull(list, "list");
    return this.countersList.containsAll(list.countersList);
  }

  /**
   * checked
   *
   * @param counters
   * @return
   */
  public int indexOf(final ActiveNodeCounters counters) {
    PbArguments.checkNotNull(counters, "counters");
    return this.countersList.indexOf(counters);
  }

  /**
   * checked
   *
   * @param counters
   * @return
   */
  public int lastIndexOf(final ActiveNodeCounters counters) {
    PbArguments.checkNotNull(counters, "counters");
    return this.countersList.lastIndexOf(counters);
  }

  public ActiveNodeCounters get(final int index) {
    return this.countersList.get(index);
  }

  @Override
  public Iterator<ActiveNodeCounters> iterator() {
    return this.countersList.iterator();
  }

  public ListIterator<ActiveNodeCounters> listIterator() {
    return this.countersList.listIterator();
  }

  public ListIterator<ActiveNodeCounters> listIterator(final int index) {
    return this.countersList.listIterator(index);
  }

  public ActiveNodeCountersList reverse() {
    // Goes through copyOf, so an empty list returns the shared empty instance.
    return copyOf(this.countersList.reverse());
  }

  public ActiveNodeCountersList subList(final int fromIndex, final int toIndex) {
    // An empty range, for example subList(2, 2), returns the shared empty instance; indices out of
    // range throw IndexOutOfBoundsException.
    return copyOf(this.countersList.subList(fromIndex, toIndex));
  }

  public ActiveNodeCounters[] toArray() {
    return this.countersList.toArray(new ActiveNodeCounters[size()]);
  }

  /**
   * Elements are written in list order, so three elements get the addresses for indices 0, 1 and
   * 2, and the list size is passed along each time an address is formed.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;
    for (final ActiveNodeCounters counters : this.countersList) {
      final PbStoreAddress address = PbStoreAddress.fromIndex(index, size());
      // Each element is written twice at the same address: once as a value holding its comment and
      // once as a sub-store holding its counters without the comment, so the comment is stored
      // only once.
      storeBuilder.setValue(address, counters.getComment());
      storeBuilder.setStore(address, counters.store(false));
      index++;
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = this.hash;
    if (result == 0) {
      // Uses ImmutableList.hashCode, which combines the element hashes in order as the List
      // contract requires, and caches it; 0 means the hash is not computed yet.
      result = this.countersList.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ActiveNodeCountersList)) {
      return false;
    }
    final ActiveNodeCountersList other = (ActiveNodeCountersList) obj;
    // If both hashes are already cached and differ, the lists cannot be equal, so the
    // element-by-element comparison is skipped.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    if (!this.countersList.equals(other.countersList)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Renders the store form: each element's comment as a value, plus its counters as a sub-store.
    return store().toString();
  }

}
