package de.galberex.pb;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * An immutable sequence of strings.
 */
public final class PbStringList implements Iterable<String> {
  
  /**
   * Every empty result shares this one instance.
   */
  private static final PbStringList EMPTY_INSTANCE =
    new PbStringList(ImmutableList.of());
  
  /**
   * Returns an empty instance.
   */
  public static PbStringList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }
  
  /**
   * Creates a new populated instance.
   *
   * <p>If {@code strs} is empty then the empty instance will be returned.</p>
   * 
   * @throws NullPointerException if {@code strs} is {@code null}
   */
  public static PbStringList newInstance(String... strs) {
    PbArguments.checkNotNull(strs, "strs");
    
    // Returns the shared empty instance, so empty lists do not allocate.
    if (strs.length == 0) {
      return getEmptyInstance();
    }
    // Copies the array, so later changes to the caller's array do not affect this list. A null
    // element is rejected by ImmutableList.
    return new PbStringList(ImmutableList.copyOf(strs));
  }
  
  /**
   * Creates a new populated instance.
   *
   * <p>If {@code strs} is empty then the empty instance will be returned.</p>
   * 
   * @throws NullPointerException if {@code strs} is {@code null}
   */
  public static PbStringList copyOf(List<String> strs) {
    PbArguments.checkNotNull(strs, "strs");
    
    if (strs.isEmpty()) {
      return getEmptyInstance();
    }
    return new PbStringList(ImmutableList.copyOf(strs));
  }
  
  /**
   * Restores the instance from a store.
   *
   * @throws NullPointerException if {@code store} is {@code null}
   */
  public static PbStringList restore(PbStore store) {
    // Goes through the builder, so a null value in the store is rejected by Builder.add.
    return Builder.restore(store).build();
  }
  
  private final ImmutableList<String> strs;
  
  private PbStringList(ImmutableList<String> strs) {
    PbArguments.checkNotNull(strs, "strs");
    
    this.strs = strs;
  }
  
  public boolean isEmpty() {
    return strs.isEmpty();
  }
  
  public int size() {
    return strs.size();
  }
  
  /**
   * Tests if the specified string is contained in this list.
   */
  public boolean contains(String str) {
    return strs.contains(str);
  }
  
  /**
   * Tests if this list contains all strings of the given instance.
   *
   * @throws NullPointerException if {@code list} is {@code null}
   */
  public boolean containsAll(PbStringList list) {
    PbArguments.checkNotNull(list, "list");
    
    return strs.containsAll(list.strs);
  }
  
  /**
   * Returns the position of the specified string in this list.
   *
   * @throws NullPointerException if {@code str} is {@code null}
   */
  public int indexOf(String str) {
    PbArguments.checkNotNull(str, "str");
    
    return strs.indexOf(str);
  }
  
  /**
   * Returns the last position of the specified string in this list.
   *
   * @throws NullPointerException if {@code str} is {@code null}
   */
  public int lastIndexOf(String str) {
    PbArguments.checkNotNull(str, "str");
    
    return strs.lastIndexOf(str);
  }
  
  /**
   * Returns the entry at the specified position.
   *
   * @throws IndexOutOfBoundsException if {@code index < 0 || index >= this.size()}
   */
  public String get(int index) {
    return strs.get(index);
  }
  
  @Override
  public Iterator<String> iterator() {
    return strs.iterator();
  }
  
  public ListIterator<String> listIterator() {
    return strs.listIterator();
  }
  
  public ListIterator<String> listIterator(int index) {
    return strs.listIterator(index);
  }
  
  /**
   * Returns a version of this list in reverse order.
   */
  public PbStringList reverse() {
    // Goes through copyOf, so an empty result is the shared empty instance.
    return copyOf(strs.reverse());
  }
  
  /**
   * Returns a portion of this list between the specified indices.
   *
   * @throws IndexOutOfBoundsException if {@code fromIndex < 0 || toIndex > size() || fromIndex > toIndex}
   */
  public PbStringList subList(int fromIndex, int toIndex) {
    // The range is checked by ImmutableList.subList. The view is then wrapped as a new instance.
    return copyOf(strs.subList(fromIndex, toIndex));
  }
  
  /**
   * Copies the contents of this list to a newly allocated array.
   */
  public String[] toArray() {
    return strs.toArray(new String[size()]);
  }
  
  /**
   * Returns a store representation of the instance.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    
    int index = 0;
    
    for (String str : strs) {
      // Each entry's address comes from its index together with the list size.
      storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), str);
    }
    
    return storeBuilder.build();
  }
  
  /**
   * Returns a builder with the contents of this string list.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }
  
  @Override
  public int hashCode() {
    return strs.hashCode();
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PbStringList)) {
      return false;
    }
    
    PbStringList other = (PbStringList)obj;
    if (!this.strs.equals(other.strs)) {
      return false;
    }
    return true;
  }
  
  @Override
  public String toString() {
    // The text form matches the store form, so two equal lists print the same.
    return store().toString();
  }
  
  /**
   * Mutable builder of a {@link PbStringList}.
   */
  public static final class Builder implements Iterable<String> {
    
    /**
     * Creates a new empty builder.
     */
    public static Builder newInstance() {
      return new Builder();
    }
    
    /**
     * Creates a new empty builder with the specified initial capacity.
     *
     * @throws IllegalArgumentException if {@code initialCapacity < 0}
     */
    public static Builder newInstance(int initialCapacity) {
      return new Builder(initialCapacity);
    }
    
    /**
     * Creates a new builder with the specified strings.
     *
     * @throws NullPointerException if {@code strs} is {@code null}
     */
    public static Builder newInstance(String... strs) {
      return new Builder(strs);
    }
    
    /**
     * Creates a new builder with the specified strings.
     *
     * @throws NullPointerException if {@code strs} is {@code null}
     */
    public static Builder copyOf(Collection<? extends String> strs) {
      return new Builder(strs);
    }
    
    /**
     * Creates a new builder with the contents of the specified string list.
     */
    public static Builder copyOf(PbStringList source) {
      return new Builder(source);
    }
    
    /**
     * Restores a builder instance from a store.
     *
     * @throws NullPointerException if {@code store} is {@code null}
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      
      // Capacity is sized from the number of stores, while only the values are added.
      Builder builder = newInstance(store.stores().size());
      
      // Values are added in the order the store returns them, and that order becomes the list
      // order.
      for (String str : store.values()) {
        builder.add(str);
      }
      
      return builder;
    }
    
    private ArrayList<String> strs;
    
    private Builder() {
      strs = new ArrayList<>();
    }
    
    private Builder(int initialCapacity) {
      strs = new ArrayList<>(initialCapacity);
    }
    
    private Builder(String[] strs) {
      PbArguments.checkNotNull(strs, "strs");
      
      this.strs = new ArrayList<>(strs.length);
      for (int i = 0; i < strs.length; ++i) {
        this.strs.add(strs[i]);
      }
    }
    
    private Builder(Collection<? extends String> strs) {
      PbArguments.checkNotNull(strs, "strs");
      
      // These constructors do not check elements for null, unlike add. A collection holding null
      // gets through here and fails later in build().
      this.strs = new ArrayList<>(strs);
    }
    
    private Builder(PbStringList source) {
      PbArguments.checkNotNull(source, "source");
      
      this.strs = new ArrayList<>(source.strs);
    }
    
    public int size() {
      return strs.size();
    }
    
    public boolean isEmpty() {
      return strs.isEmpty();
    }
    
    /**
     * Tests if the specified string is contained in this builder.
     *
     * @throws NullPointerException if {@code str} is {@code null}
     */
    public boolean contains(String str) {
      PbArguments.checkNotNull(str, "str");
      
      return strs.contains(str);
    }
    
    /**
     * Tests if this builder contains all strings of the given instance.
     *
     * @throws NullPointerException if {@code list} is {@code null}
     */
    public boolean containsAll(PbStringList list) {
      PbArguments.checkNotNull(list, "list");
      
      return strs.containsAll(list.strs);
    }
    
    /**
     * Appends the specified string to the end of this builder.
     *
     * @throws NullPointerException if {@code str} is {@code null}
     */
    public boolean add(String str) {
      PbArguments.checkNotNull(str, "str");
      
      return strs.add(str);
    }
    
    /**
     * Inserts the specified string at the specified position in this builder.
     *
     * @throws NullPointerException if {@code str} is {@code null}
     * @throws IndexOutOfBoundsException if {@code index < 0 || index > size()}
     */
    public void add(int index, String str) {
      PbArguments.checkNotNull(str, "str");
      
      strs.add(index, str);
    }
    
    /**
     * Appends all of the strings in the given instance to the end of this
     * builder.
     *
     * @throws NullPointerException if {@code list} is {@code null}
     */
    public boolean addAll(PbStringList list) {
      PbArguments.checkNotNull(list, "list");
      
      return strs.addAll(list.strs);
    }
    
    /**
     * Appends all of the strings in the given instance to this builder, starting
     * at the specified position.
     *
     * @throws NullPointerException if {@code list} is {@code null}
     * @throws IndexOutOfBoundsException if {@code index < 0 || index > size()}
     */
    public boolean addAll(int index, PbStringList list) {
      PbArguments.checkNotNull(list, "list");
      
      return strs.addAll(index, list.strs);
    }
    
    /**
     * Removes the first occurrence of the specified string from this builder.
     *
     * @throws NullPointerException if {@code str} is {@code null}
     */
    public boolean remove(String str) {
      PbArguments.checkNotNull(str, "str");
      
      return strs.remove(str);
    }
    
    /**
     * Removes the string at the specified position in this builder.
     *
     * @throws IndexOutOfBoundsException if {@code index < 0 || index >= this.size()}
     */
    public String remove(int index) {
      return strs.remove(index);
    }
    
    /**
     * Removes all strings from this list that are contained in the given list.
     *
     * @throws NullPointerException if {@code list} is {@code null}
     */
    public boolean removeAll(PbStringList list) {
      PbArguments.checkNotNull(list, "list");
      
      return strs.removeAll(list.strs);
    }
    
    /**
     * Retains only the strings in this list that are contained in the given
     * list. In other words, removes all strings from this list that are not
     * contained in the given list.
     *
     * @throws NullPointerException if {@code list} is {@code null}
     */
    public boolean retainAll(PbStringList list) {
      PbArguments.checkNotNull(list, "list");
      
      return strs.retainAll(list.strs);
    }
    
    /**
     * Removes all of the strings from this builder.
     */
    public void clear() {
      strs.clear();
    }
    
    /**
     * Remove strings of a range of positions. {@code fromIndex} will be
     * included, {@code toIndex} will be excluded.
     *
     * @throws IndexOutOfBoundsException if {@code fromIndex < 0 || toIndex > size() || fromIndex > toIndex}
     */
    public void remove(int fromIndex, int toIndex) {
      // The range is checked before any copying. An empty range (fromIndex == toIndex) gives an
      // unchanged copy.
      PbIndices.checkFromToIndices(fromIndex, "fromIndex", toIndex, "toIndex",
                                   strs.size(), "strs.size()");
      
      // Worked example: size 10, removing [2, 5) gives 2 + (10 - 5) = 7 entries.
      int newSize = fromIndex + (strs.size() - toIndex);
      ArrayList<String> newStrs = new ArrayList<>(newSize);
      for (int i = 0; i < fromIndex; ++i) {
        newStrs.add(strs.get(i));
      }
      for (int i = toIndex; i < strs.size(); ++i) {
        newStrs.add(strs.get(i));
      }
      // The backing list is replaced rather than edited in place, so iterators obtained earlier no
      // longer see this builder.
      this.strs = newStrs;
    }
    
    /**
     * Returns the entry at the specified position.
     *
     * @throws IndexOutOfBoundsException if {@code index < 0 || index >= this.size()}
     */
    public String get(int index) {
      return strs.get(index);
    }
    
    /**
     * Replaces the string at the specified position in this builder with the
     * specified string.
     *
     * @throws NullPointerException if {@code str} is {@code null}
     * @throws IndexOutOfBoundsException if {@code index < 0 || index >= this.size()}
     */
    public String set(int index, String str) {
      PbArguments.checkNotNull(str, "str");
      
      return strs.set(index, str);
    }
    
    /**
     * Returns the position of the specified string in this list.
     *
     * @throws NullPointerException if {@code str} is {@code null}
     */
    public int indexOf(String str) {
      PbArguments.checkNotNull(str, "str");
      
      return strs.indexOf(str);
    }
    
    /**
     * Returns the last position of the specified string in this list.
     *
     * @throws NullPointerException if {@code str} is {@code null}
     */
    public int lastIndexOf(String str) {
      PbArguments.checkNotNull(str, "str");
      
      return strs.lastIndexOf(str);
    }
    
    @Override
    public Iterator<String> iterator() {
      return strs.iterator();
    }
    
    public ListIterator<String> listIterator() {
      return strs.listIterator();
    }
    
    public ListIterator<String> listIterator(int index) {
      return strs.listIterator(index);
    }
    
    /**
     * Returns a portion of this builder between the specified indices as a new
     * builder. {@code fromIndex} will be included. {@code toIndex} will be
     * excluded.
     * 
     * @throws IndexOutOfBoundsException if {@code fromIndex < 0 || toIndex > size() || fromIndex > toIndex}
     */
    public Builder subList(int fromIndex, int toIndex) {
      // The sublist view is copied into the new builder, so the two builders do not share storage.
      return new Builder(strs.subList(fromIndex, toIndex));
    }
    
    /**
     * Copies the contents of this builder to a newly allocated array.
     */
    public String[] toArray() {
      return strs.toArray(new String[size()]);
    }
    
    /**
     * Returns the built immutable string list.
     */
    public PbStringList build() {
      // Each build makes a new immutable copy, so later changes to the builder do not affect lists
      // already built.
      return PbStringList.copyOf(strs);
    }
    
    /**
     * Returns a store representation of the building instance.
     */
    public PbStore store() {
      return build().store();
    }
    
    @Override
    public int hashCode() {
      // Hashing and equality compare the current contents through a full copy each time. A builder
      // kept in a hash set must not be changed.
      return build().hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      
      Builder other = (Builder)obj;
      return this.build().equals(other.build());
    }
    
    @Override
    public String toString() {
      return build().toString();
    }
    
  }
  
}
