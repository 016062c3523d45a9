package de.galberex.pb.json2;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIndices;
import de.galberex.pb.PbOptional;
import de.galberex.pb.io.PbLocation;

import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Represents a JSON array. It can be the root element of a JSON document or be contained in another JSON value.
 */
public final class PbJsonValueArray extends PbJsonValue implements PbJsonRoot, Iterable<PbJsonValue> {
  //=====================
  // Fields
  //=====================

  /**
   * The values inside the array.
   */
  private final PbJsonValueList valueArray;

  /**
   * Cached hash code of this JSON array; <code>0</code> as long as it has not been computed yet.
   */
  private int hash;

  //=====================
  // Constructor / Methods
  //=====================

  /**
   * Create a new JSON array value represented by the given {@link PbJsonValueList JSON value list}.
   *
   * @param list     The {@link PbJsonValueList list} that defines the array.
   * @param location The location for the new {@link PbJsonValueArray JSON array}.
   *                 A {@link PbOptional#empty() empty PbOptional} can be used if there is no location given.
   * @return The new {@link PbJsonValueArray JSON array}.
   * @throws IllegalArgumentException If <code>list</code> or <code>location</code> are <code>null</code>.
   */
  public static PbJsonValueArray newInstance(PbJsonValueList list, PbOptional<PbLocation> location) {
    PbArguments.checkNotNull(list, "list");
    PbArguments.checkNotNull(location, "location");

    return new PbJsonValueArray(list, location);
  }

  /**
   * Create a new JSON array value represented by the given {@link PbJsonValueList JSON value list}.
   *
   * @param list     The {@link PbJsonValueList list} that defines the array.
   * @param location The location for the new {@link PbJsonValueArray JSON array}.
   *                 A {@link PbOptional#empty() empty PbOptional} can be used if there is no location given.
   */
  private PbJsonValueArray(PbJsonValueList list, PbOptional<PbLocation> location) {
    super(location);
    valueArray = list;
  }

  @Override
  public PbJsonType getType() {
    return PbJsonType.ARRAY;
  }

  /**
   * Returns the {@link PbJsonValueList list of JSON values} this array is represented by.
   *
   * @return The {@link PbJsonValueList list of JSON values} this array is represented by.
   */
  public PbJsonValueList asList() {
    return valueArray;
  }

  /**
   * @see java.util.Collection#isEmpty()
   */
  public boolean isEmpty() {
    return valueArray.isEmpty();
  }

  /**
   * @see java.util.Collection#size()
   */
  public int size() {
    return valueArray.size();
  }

  /**
   * @see java.util.Collection#contains(Object)
   */
  public boolean contains(PbJsonValue value) {
    PbArguments.checkNotNull(value, "value");
    return valueArray.contains(value);
  }

  /**
   * @see java.util.Collection#containsAll(java.util.Collection)
   */
  public boolean containsAll(PbJsonValueArray list) {
    PbArguments.checkNotNull(list, "list");
    return valueArray.containsAll(list.asList());
  }

  /**
   * @see java.util.List#indexOf(Object)
   */
  public int indexOf(PbJsonValue value) {
    PbArguments.checkNotNull(value, "value");
    return valueArray.indexOf(value);
  }

  /**
   * @see java.util.List#lastIndexOf(Object)
   */
  public int lastIndexOf(PbJsonValue value) {
    PbArguments.checkNotNull(value, "value");
    return valueArray.lastIndexOf(value);
  }

  /**
   * @see java.util.List#get(int)
   */
  public PbJsonValue get(int index) {
    return valueArray.get(index);
  }

  /**
   * Returns an {@link Iterator iterator} over all JSON values in this array.
   *
   * @return An {@link Iterator iterator} over all JSON values in this array.
   */
  @Override
  public Iterator<PbJsonValue> iterator() {
    return valueArray.iterator();
  }

  /**
   * @see java.util.List#listIterator()
   */
  public ListIterator<PbJsonValue> listIterator() {
    return valueArray.listIterator();
  }

  /**
   * @see java.util.List#listIterator(int)
   */
  public ListIterator<PbJsonValue> listIterator(int index) {
    return valueArray.listIterator(index);
  }

  /**
   * @see java.util.List#subList(int, int)
   */
  public PbJsonValueArray subList(int fromIndex, int toIndex, PbOptional<PbLocation> newLocation) {
    PbArguments.checkNotNull(newLocation, "location");
    // The sublist is built by the value list, so whether it shares storage with this array depends
    // on that list; the new array gets only the location passed here.
    return new PbJsonValueArray(valueArray.subList(fromIndex, toIndex), newLocation);
  }

  /**
   * @see java.util.List#subList(int, int)
   */
  public PbJsonValueArray subList(int fromIndex, int toIndex, boolean removeLocation) {
    if (removeLocation) {
      return subList(fromIndex, toIndex, PbOptional.empty());
    }
    // Passing false keeps this array's location on the sublist even though it covers only part of
    // the original values.
    return subList(fromIndex, toIndex, location);
  }

  /**
   * Returns a new JSON array with the values of this array in reverse order.
   */
  public PbJsonValueArray reverse(PbOptional<PbLocation> newLocation) {
    // No null check on newLocation here, unlike subList; the caller must pass a non-null optional.
    return new PbJsonValueArray(valueArray.reverse(), newLocation);
  }

  /**
   * Returns a new JSON array with the values of this array in reverse order, with or without this array's location.
   */
  public PbJsonValueArray reverse(boolean removeLocation) {
    if (removeLocation) {
      return reverse(PbOptional.empty());
    }
    return reverse(location);
  }

  @Override
  public int hashCode() {
    // The cached hash is read once into a local so a concurrent write between the check and the
    // return cannot be observed; the race is benign because every thread computes the same value
    // from immutable state.
    int tempHash = hash;
    // Zero doubles as "not yet computed", so a list whose hash really is 0 is recomputed on every
    // call; the result is still correct, only not cached.
    if (tempHash == 0) {
      final int prime = 31;
      int result = 1;
      result = this.hashCodeImpl(prime, result);
      // Unsynchronized write of an int is atomic, so other threads either see 0 and recompute or
      // see the finished value.
      hash = tempHash = result;
    }
    return tempHash;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof PbJsonValueArray)) {
      return false;
    }
    PbJsonValueArray that = (PbJsonValueArray) obj;

    // First check hash, as that is the cheapest
    if (this.hash != 0 && that.hash != 0 && this.hash != that.hash) {
      return false;
    }

    // Equal hashes do not imply equality, so the element-wise check is always required when the
    // shortcut does not reject.
    if (!this.equalsImpl(that)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append('[');
    Iterator<PbJsonValue> it = valueArray.iterator();
    while (it.hasNext()) {
      sb.append(it.next());
      if (it.hasNext()) {
        sb.append(", ");
      }
    }
    sb.append(']');
    return sb.toString();
  }

  /**
   * Returns a {@link Builder mutable builder} containing the same values as this {@link PbJsonValueArray list}.
   *
   * @return A {@link Builder mutable builder} containing the same values as this {@link PbJsonValueArray list}.
   */
  public final Builder newBuilder() {
    // The builder starts with this array's location, which build() carries over to the new array.
    return new Builder(valueArray.newBuilder(), location);
  }

  /**
   * Compute the Hash-Value for this instance of {@link PbJsonValueArray} If you make a derived class add its own
   * values for the Hash-Calculation.
   *
   * @param prime  The Prime to use for the calculation.
   * @param result The start value for the calculation.
   * @return The Hash of this instance of {@link PbJsonValue}.
   */
  @Override
  protected int hashCodeImpl(int prime, int result) {
    // The superclass part is folded in first so location and other base state contribute to the
    // hash in the same order as equalsImpl compares them.
    result = super.hashCodeImpl(prime, result);
    // Example: with prime 31, a base result of r and a list hash of h, the result is 31 * r + h.
    result = prime * result + valueArray.hashCode();
    return result;
  }

  /**
   * Check the equality of this instance of {@link PbJsonValue} against another for this class. If you make a derived
   * class, add its checks too!
   *
   * @param other The instance this object is checked against.
   * @return True, if this object equals <code>other</code>.
   */
  protected boolean equalsImpl(PbJsonValueArray other) {
    // Base state is compared first, so two arrays with equal elements but different base state are
    // unequal.
    if (!super.equalsImpl(other)) {
      return false;
    }
    if (!this.valueArray.equals(other.valueArray)) {
      return false;
    }
    return true;
  }

  //=====================
  // Inner classes
  //=====================

  /**
   * Mutable builder for {@link PbJsonValueArray}.
   */
  public static final class Builder implements Iterable<PbJsonValue> {
    /**
     * The inner builder for {@link PbJsonValueList} that defines the array.
     */
    private final PbJsonValueList.Builder valueArray;

    /**
     * The location of this instance.
     */
    private PbOptional<PbLocation> location;

    /**
     * Creates a new mutable builder based on the given inner builder.
     *
     * @param innerList The inner builder of {@link PbJsonValueList} that defines the array.
     * @param location  The {@link PbLocation location} of the new builder.
     *                  An {@link PbOptional#empty() empty PbOptional} can be used if there is no location given.
     * @throws IllegalArgumentException If <code>innerList</code> or <code>location</code> are <code>null</code>.
     */
    protected Builder(PbJsonValueList.Builder innerList, PbOptional<PbLocation> location) {
      PbArguments.checkNotNull(innerList, "innerList");
      PbArguments.checkNotNull(location, "location");
      valueArray = innerList;
      this.location = location;
    }

    /**
     * @see java.util.Collection#isEmpty()
     */
    public boolean isEmpty() {
      return valueArray.isEmpty();
    }

    /**
     * @see java.util.Collection#size()
     */
    public int size() {
      return valueArray.size();
    }

    /**
     * @see java.util.Collection#contains(Object)
     */
    public boolean contains(PbJsonValue value) {
      PbArguments.checkNotNull(value, "value");
      return valueArray.contains(value);
    }

    /**
     * @see java.util.Collection#containsAll(java.util.Collection)
     */
    public boolean containsAll(PbJsonValueArray list) {
      PbArguments.checkNotNull(list, "array");
      return this.valueArray.containsAll(list.valueArray);
    }

    /**
     * @see java.util.Collection#containsAll(java.util.Collection)
     */
    public boolean containsAll(Builder builder) {
      PbArguments.checkNotNull(builder, "array");
      return this.valueArray.containsAll(builder.valueArray);
    }

    /**
     * @see java.util.Collection#containsAll(java.util.Collection)
     */
    public boolean containsAll(Collection<PbJsonValue> coll) {
      PbArguments.checkNotNull(coll, "array");
      return this.valueArray.containsAll(coll);
    }

    /**
     * @see java.util.Collection#add(Object)
     */
    public boolean add(PbJsonValue value) {
      PbArguments.checkNotNull(value, "value");
      return valueArray.add(value);
    }

    /**
     * @see java.util.List#add(int, Object)
     */
    public void add(int index, PbJsonValue value) {
      PbArguments.checkNotNull(value, "value");
      valueArray.add(index, value);
    }

    /**
     * @see java.util.Collection#addAll(java.util.Collection)
     */
    public boolean addAll(PbJsonValueArray list) {
      PbArguments.checkNotNull(list, "array");
      return valueArray.addAll(list.valueArray);
    }

    /**
     * @see java.util.Collection#addAll(java.util.Collection)
     */
    public boolean addAll(Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      return valueArray.addAll(builder.valueArray);
    }

    /**
     * @see java.util.Collection#addAll(java.util.Collection)
     */
    public boolean addAll(Collection<PbJsonValue> collection) {
      PbArguments.checkNotNull(collection, "collection");
      return valueArray.addAll(collection);
    }

    /**
     * @see java.util.Collection#addAll(java.util.Collection)
     */
    public boolean addAll(Iterable<PbJsonValue> iterable) {
      PbArguments.checkNotNull(iterable, "iterable");
      boolean result = false;
      for (PbJsonValue value : iterable) {
        // Each value is added one at a time; result becomes true as soon as any add reports a
        // change, matching Collection.addAll semantics.
        if (valueArray.add(value)) {
          result = true;
        }
      }
      return result;
    }

    /**
     * @see java.util.List#addAll(int, java.util.Collection)
     */
    public boolean addAll(int index, PbJsonValueArray list) {
      PbArguments.checkNotNull(list, "array");
      return valueArray.addAll(index, list.valueArray);
    }

    /**
     * @see java.util.List#addAll(int, java.util.Collection)
     */
    public boolean addAll(int index, Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      return valueArray.addAll(index, builder.valueArray);
    }

    /**
     * @see java.util.List#addAll(int, java.util.Collection)
     */
    public boolean addAll(int index, Collection<PbJsonValue> collection) {
      PbArguments.checkNotNull(collection, "collection");
      return valueArray.addAll(index, collection);
    }

    /**
     * @see java.util.List#addAll(int, java.util.Collection)
     */
    public boolean addAll(int index, Iterable<PbJsonValue> iterable) {
      PbArguments.checkNotNull(iterable, "iterable");
      boolean result = false;
      for (PbJsonValue value : iterable) {
        // The index is advanced after each insert so the iterable's order is preserved; e.g.
        // inserting a, b at 2 yields a at 2 and b at 3.
        valueArray.add(index++, value);
        // Returns true for any non-empty iterable, since every positional insert changes the list;
        // an empty iterable returns false.
        result = true;
      }
      return result;
    }

    /**
     * @see java.util.Collection#remove(Object)
     */
    public boolean remove(PbJsonValue value) {
      PbArguments.checkNotNull(value, "value");
      return valueArray.remove(value);
    }

    /**
     * @see java.util.List#remove(int)
     */
    public PbJsonValue remove(int index) {
      // Bounds are checked here before delegating, so an invalid index fails with this library's
      // message rather than the list's own exception.
      PbIndices.checkIndexOutOfBounds(index, "index", size(), "size()");
      return valueArray.remove(index);
    }

    /**
     * @see java.util.Collection#removeAll(java.util.Collection)
     */
    public boolean removeAll(PbJsonValueArray list) {
      PbArguments.checkNotNull(list, "array");
      return valueArray.removeAll(list.valueArray);
    }

    /**
     * @see java.util.Collection#removeAll(java.util.Collection)
     */
    public boolean removeAll(Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      return valueArray.removeAll(builder.valueArray);
    }

    /**
     * @see java.util.Collection#removeAll(java.util.Collection)
     */
    public boolean removeAll(Collection<PbJsonValue> collection) {
      PbArguments.checkNotNull(collection, "collection");
      return valueArray.removeAll(collection);
    }

    /**
     * @see java.util.Collection#removeAll(java.util.Collection)
     */
    public boolean removeAll(Iterable<PbJsonValue> iterable) {
      PbArguments.checkNotNull(iterable, "iterable");
      boolean result = false;
      for (PbJsonValue value : iterable) {
        // Each value removes at most one matching occurrence, unlike removeAll(Collection) which
        // removes every occurrence of each value.
        if (valueArray.remove(value)) {
          result = true;
        }
      }
      return result;
    }

    /**
     * @see java.util.Collection#retainAll(java.util.Collection)
     */
    public boolean retainAll(PbJsonValueArray list) {
      PbArguments.checkNotNull(list, "array");
      return valueArray.retainAll(list.valueArray);
    }

    /**
     * @see java.util.Collection#retainAll(java.util.Collection)
     */
    public boolean retainAll(Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      return valueArray.retainAll(builder.valueArray);
    }

    /**
     * @see java.util.Collection#retainAll(java.util.Collection)
     */
    public boolean retainAll(Collection<PbJsonValue> collection) {
      PbArguments.checkNotNull(collection, "collection");
      return valueArray.retainAll(collection);
    }

    /**
     * @see java.util.Collection#clear()
     */
    public void clear() {
      valueArray.clear();
    }

    /**
     * @see java.util.List#get(int)
     */
    public PbJsonValue get(int index) {
      PbIndices.checkIndexOutOfBounds(index, "index", size(), "size()");
      return valueArray.get(index);
    }

    /**
     * @see java.util.List#set(int, Object)
     */
    public PbJsonValue set(int index, PbJsonValue value) {
      PbArguments.checkNotNull(value, "value");
      // Null is checked before the index so a null value is reported even when the index is also
      // invalid.
      PbIndices.checkIndexOutOfBounds(index, "index", size(), "size()");
      return valueArray.set(index, value);
    }

    /**
     * @see java.util.List#indexOf(Object)
     */
    public int indexOf(PbJsonValue value) {
      PbArguments.checkNotNull(value, "value");
      return valueArray.indexOf(value);
    }

    /**
     * @see java.util.List#lastIndexOf(Object)
     */
    public int lastIndexOf(PbJsonValue value) {
      PbArguments.checkNotNull(value, "value");
      return valueArray.lastIndexOf(value);
    }

    /**
     * Returns an {@link Iterator Iterator} over all JSON values in this array.
     *
     * @return An {@link Iterator Iterator} over all JSON values in this array.
     */
    @Override
    public Iterator<PbJsonValue> iterator() {
      return valueArray.iterator();
    }

    /**
     * @see java.util.List#listIterator()
     */
    public ListIterator<PbJsonValue> listIterator() {
      return valueArray.listIterator();
    }

    /**
     * @see java.util.List#listIterator(int)
     */
    public ListIterator<PbJsonValue> listIterator(int index) {
      return valueArray.listIterator(index);
    }

    /**
     * @see java.util.List#subList(int, int)
     */
    public Builder subList(int fromIndex, int toIndex, PbOptional<PbLocation> newLocation) {
      // No null check on newLocation; the Builder constructor rejects null instead.
      return new Builder(valueArray.subList(fromIndex, toIndex), newLocation);
    }

    /**
     * @see java.util.List#subList(int, int)
     */
    public Builder subList(int fromIndex, int toIndex, boolean removeLocation) {
      if (removeLocation) {
        return subList(fromIndex, toIndex, PbOptional.empty());
      }
      return subList(fromIndex, toIndex, location);
    }

    /**
     * Returns a new builder with the values of this builder in reverse order.
     */
    public Builder reverse(PbOptional<PbLocation> newLocation) {
      return new Builder(valueArray.reverse(), newLocation);
    }

    /**
     * Returns a new builder with the values of this builder in reverse order, with or without this builder's location.
     */
    public Builder reverse(boolean removeLocation) {
      if (removeLocation) {
        return reverse(PbOptional.empty());
      }
      return reverse(location);
    }

    /**
     * Returns the location of this builder.
     *
     * @return The location of this builder.
     */
    public PbOptional<PbLocation> getLocation() {
      return location;
    }

    /**
     * Sets the location of this builder to <code>location</code> for fluent interfaces.
     *
     * @param newLocation The new location.
     * @return This builder with the new location.
     * @throws IllegalArgumentException If <code>newLocation</code> is <code>null</code>.
     */
    public Builder setLocation(PbOptional<PbLocation> newLocation) {
      PbArguments.checkNotNull(newLocation, "location");
      this.location = newLocation;
      return this;
    }

    /**
     * Sets the location of this builder to <code>location</code> for fluent interfaces.
     *
     * @param newLocation The new location.
     * @return This builder with the new location.
     */
    public Builder setLocation(PbLocation newLocation) {
      return setLocation(PbOptional.of(newLocation));
    }

    /**
     * Returns a new immutable {@link PbJsonValueArray JSON array} from this builder.
     *
     * @return The new immutable {@link PbJsonValueArray JSON array}.
     */
    public PbJsonValueArray build() {
      // The built array carries this builder's location.
      return new PbJsonValueArray(valueArray.build(), location);
    }

    @Override
    public int hashCode() {
      // A new immutable array is built on each call, so hashing a builder costs a full copy and
      // changes whenever the builder is modified.
      return this.build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }

      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder that = (Builder) obj;

      // Equality compares built snapshots, so two builders are equal only if their current
      // contents and built state match; the builders' locations are part of that built state.
      return this.build().equals(that.build());
    }

    @Override
    public String toString() {
      return this.build().toString();
    }
  }
}
