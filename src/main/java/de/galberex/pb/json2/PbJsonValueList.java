package de.galberex.pb.json2;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helper class for storing a sequence of {@link PbJsonValue JSON values}. An instance of this class can be created
 * using the following methods:
 * <ul>
 * <li>{@link #getEmptyInstance()} to create an empty, immutable instance.</li>
 * <li>{@link #copyOf(Collection)} to create an immutable instance with the given initial elements.</li>
 * <li>{@link Builder#newInstance()} to create an empty, mutable builder.</li>
 * </ul>
 * Note that this class is immutable and cannot be modified. To create a modifiable instance, use the
 * {@link  Builder} instance instead.
 */
public final class PbJsonValueList extends PbBaseArrayList<PbJsonValue, PbJsonValueList.Builder, PbJsonValueList> {
  /**
   * The empty instance of this class.
   */
  private static final PbJsonValueList EMPTY_INSTANCE = new PbJsonValueList(ImmutableList.of());

  /**
   * Returns the empty instance of this class.
   *
   * @return The empty instance of this class.
   */
  public static PbJsonValueList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Creates an immutable instance of this class containing a copy of the given collection in the same iteration order.
   *
   * @param collection The {@link Collection collection} that contains the values to be stored in this list.
   * @return The created list.
   * @throws IllegalArgumentException If <code>collection</code> is <code>null</code>.
   */
  public static PbJsonValueList copyOf(Collection<PbJsonValue> collection) {
    PbArguments.checkNotNull(collection, "collection");
    // Every empty input maps to the single shared instance, avoiding an allocation for empty
    // lists.
    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    // The collection is copied, so later changes to the caller's collection do not affect this
    // list.
    return new PbJsonValueList(ImmutableList.copyOf(collection));
  }

  /**
   * Instantiates a new Immutable JSON Value List and sets it to hold a given list.
   *
   * @param list A list of type {@link PbJsonValue}.
   */
  private PbJsonValueList(ImmutableList<PbJsonValue> list) {
    super(list);
  }

  @Override
  public PbJsonValue[] toArray() {
    // Sizing the target array exactly lets toArray fill it directly instead of allocating a second
    // array.
    return list.toArray(new PbJsonValue[size()]);
  }

  @Override
  public String toString() {
    return list.toString();
  }

  /**
   * Copies the given list in the same iteration order.
   *
   * @param list The list that contains the values to be stored in this list.
   * @return The created list.
   */
  @Override
  protected PbJsonValueList copyOfImpl(List<PbJsonValue> list) {
    // The input is copied into an immutable list so the result cannot be changed through the
    // caller's list.
    return new PbJsonValueList(ImmutableList.copyOf(list));
  }

  /**
   * Creates a builder based on the given list.
   *
   * @param innerList The list that contains the values to be stored in the new builder. It will be copied into the
   *                  builder.
   * @return the new builder.
   */
  @Override
  protected Builder copyToBuilderImpl(ImmutableList<PbJsonValue> innerList) {
    // The immutable list is handed to the builder, which is documented to copy it, so edits to the
    // builder never reach this list.
    return new Builder(innerList);
  }

  /**
   * Helper class for storing a sequence of {@link PbJsonValue JSON values}
   * during the creation phase of a {@link PbJsonValueList JSON value list}. An instance of this class can be
   * created using the following methods:
   * <ul>
   * <li>{@link #newInstance()} to create an empty instance.</li>
   * <li>{@link #newInstance(int)} to create an empty instance with pre-allocated size to increase performance
   * if the number of elements in the list is known in advance.</li>
   * <li>{@link #copyOf(Collection)} to create an instance with the given elements.</li>
   * <li>{@link #copyOf(PbJsonValueList)} to create an instance with the given elements.</li>
   * </ul>
   * Note that this class is not synchronized. If multiple threads access a <tt>Builder</tt> instance
   * concurrently, and at least one of the threads modifies the list structurally, it must be
   * synchronized externally. (A structural modification is any operation that adds
   * or deletes one or more elements, or explicitly resizes the backing array;
   * merely setting the value of an element is not a structural modification.)
   */
  public static final class Builder extends PbBaseArrayList.Builder<PbJsonValue, PbJsonValueList, Builder> {
    /**
     * Returns new empty builder of this class.
     *
     * @return The new empty builder of this class.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Returns new empty builder of this class with an initial capacity of <code>initialCapacity</code>.
     *
     * @param initialCapacity The initial capacity of the new builder.
     * @return The new empty builder of this class with the specified initial capacity.
     */
    public static Builder newInstance(int initialCapacity) {
      return new Builder(initialCapacity);
    }

    /**
     * Copies all values of <code>collection</code> in the same iterator order into a new builder of this class.
     *
     * @param collection The {@link Collection collection} that contains the values to be copied into the new builder.
     * @return The new builder of this class.
     */
    public static Builder copyOf(Collection<PbJsonValue> collection) {
      return new Builder(collection);
    }

    /**
     * Copies all values of <code>other</code> in the same iterator order into a new builder of this class.
     *
     * @param other The list that contains the values to be copied into the new builder.
     * @return The new builder of this class.
     */
    public static Builder copyOf(PbJsonValueList other) {
      return new Builder(other);
    }

    private Builder() {
      super();
    }

    private Builder(int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(Collection<PbJsonValue> collection) {
      super(collection);
    }

    private Builder(PbJsonValueList list) {
      super(list);
    }

    @Override
    public PbJsonValue[] toArray() {
      return list.toArray(new PbJsonValue[size()]);
    }

    @Override
    protected Builder copyOfImpl(List<PbJsonValue> other) {
      // Copying through copyOf gives the new builder its own storage, independent of the given
      // list.
      return Builder.copyOf(other);
    }

    @Override
    protected PbJsonValueList copyToListImpl(ArrayList<PbJsonValue> list) {
      // Goes through copyOf so an empty builder yields the shared empty instance instead of a new
      // list.
      return PbJsonValueList.copyOf(list);
    }
  }
}
