package de.galberex.pb.json2;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Helper class for storing a sequence of {@link PbJsonValue JSON values} identified by {@link PbJsonString JSON keys}.
 * An instance of this class can be created
 * using the following methods:
 * <ul>
 * <li>{@link #getEmptyInstance()} to create an empty, immutable instance.</li>
 * <li>{@link #copyOf(SortedMap)} to create an immutable instance with the given initial elements.</li>
 * <li>{@link Builder#newInstance()} to create an empty, mutable builder.</li>
 * </ul>
 * Note that this class is immutable and cannot be modified. To create a modifiable instance, use the
 * {@link  Builder} instance instead.
 */
public final
class PbJsonValueMap
  extends PbBaseTreeMap<PbJsonString, PbJsonValue, PbJsonValueMap.Builder, PbJsonValueMap> {
  /**
   * The empty instance of this class.
   */
  private static final PbJsonValueMap EMPTY_INSTANCE = new PbJsonValueMap(ImmutableSortedMap.of());

  /**
   * Returns the empty instance of this class.
   *
   * @return The empty instance of this class.
   */
  public static
  PbJsonValueMap getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Creates an immutable instance of this class containing a copy of the given map.
   *
   * @param map The {@link SortedMap map} that contains the key/value pairs to be stored in this map.
   * @return The created map.
   * @throws IllegalArgumentException If <code>map</code> is <code>null</code>.
   */
  public static
  PbJsonValueMap copyOf(SortedMap<PbJsonString, PbJsonValue> map) {
    PbArguments.checkNotNull(map, "map");
    // Every empty input maps to the single shared instance instead of a new map.
    if (map.isEmpty()) {
      return getEmptyInstance();
    }
    // copyOfSorted keeps the source map's ordering and copies its entries, so later changes to the
    // caller's map are not seen.
    return new PbJsonValueMap(ImmutableSortedMap.copyOfSorted(map));
  }

  /**
   * Instantiates a new Immutable JSON Value Map and sets it to hold a given sorted map.
   *
   * @param map A sorted map of associations {@link PbJsonString} -> {@link PbJsonValue}.
   */
  private
  PbJsonValueMap(ImmutableSortedMap<PbJsonString, PbJsonValue> map) {
    super(map);
  }

  @Override
  public
  String toString() {
    return map.toString();
  }

  @Override
  protected
  PbJsonValueMap copyOfImpl(ImmutableSortedMap<PbJsonString, PbJsonValue> map) {
    // The map is already immutable, so it is wrapped directly without another copy.
    return new PbJsonValueMap(map);
  }

  @Override
  protected
  Builder copyToBuilderImpl(ImmutableSortedMap<PbJsonString, PbJsonValue> map) {
    return new Builder(map);
  }


  /**
   * Helper class for storing a sequence of {@link PbJsonValue JSON values} identified by {@link PbJsonString JSON keys}
   * during the creation phase of a {@link PbJsonValueMap JSON value map}. An instance of this class can be
   * created using the following methods:
   * <ul>
   * <li>{@link #newInstance()} to create an empty instance.</li>
   * <li>{@link #copyOf(SortedMap)} to create an instance with the given elements.</li>
   * <li>{@link #copyOf(PbJsonValueMap)} to create an instance with the given elements.</li>
   * </ul>
   * Note that this class is not synchronized. If multiple threads access a <tt>Builder</tt> instance
   * concurrently, and at least one of the threads modifies the map structurally, it must be
   * synchronized externally.
   */
  public static final
  class Builder
    extends PbBaseTreeMap.Builder<PbJsonString, PbJsonValue, PbJsonValueMap, Builder> {
    /**
     * Returns new empty builder of this class.
     *
     * @return The new empty builder of this class.
     */
    public static
    Builder newInstance() {
      return new Builder();
    }

    /**
     * Copies all key/value pairs of <code>map</code> in the same iterator order into a new builder of this class.
     *
     * @param map The {@link SortedMap map} that contains the key/value pair to be copied into the new builder.
     * @return The new builder of this class.
     */
    public static
    Builder copyOf(SortedMap<PbJsonString, PbJsonValue> map) {
      return new Builder(map);
    }

    /**
     * Copies all key/value pairs of <code>other</code> in the same iterator order into a new builder of this class.
     *
     * @param other The map that contains the key/value pairs to be copied into the new builder.
     * @return The new builder of this class.
     */
    public static
    Builder copyOf(PbJsonValueMap other) {
      return new Builder(other);
    }

    private
    Builder() {
      super();
    }

    private
    Builder(SortedMap<PbJsonString, PbJsonValue> map) {
      super(map);
    }

    private
    Builder(PbJsonValueMap map) {
      super(map);
    }

    @Override
    protected
    PbJsonValueMap copyOfImpl(TreeMap<PbJsonString, PbJsonValue> map) {
      // Goes through copyOf so an empty builder yields the shared empty instance and the tree
      // map's entries are copied.
      return PbJsonValueMap.copyOf(map);
    }
  }
}
