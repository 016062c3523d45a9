/*
 * Immutable map from store addresses to store elements, kept sorted by address in a Guava
 * ImmutableSortedMap, with a mutable Builder over a TreeMap. The two convert through the
 * base-class override hooks. copyToBuilderImpl opens a builder on the map, and the builder's
 * copyOfImpl freezes its TreeMap through copyOf. Empty sources resolve to one shared empty
 * instance. The builder can strip locations and hints from every element in place.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class PbStoreElementMap extends PbBaseTreeMap<PbStoreAddress, PbStoreElement, PbStoreElementMap.Builder,
  PbStoreElementMap>
{
  /**
   * copyOf returns this object for every empty source map, so empty maps share one instance.
   */
  private static final PbStoreElementMap EMPTY_INSTANCE = new PbStoreElementMap(ImmutableSortedMap.of());

  public static PbStoreElementMap getEmptyInstance()
  {
    return EMPTY_INSTANCE;
  }

  public static PbStoreElementMap copyOf(final SortedMap<PbStoreAddress, PbStoreElement> map)
  {
    PbArguments.checkNotNull(map, "map");

    // Empty input returns the shared instance. Otherwise copyOfSorted keeps the source map's
    // comparator and order rather than re-sorting.
    if (map.isEmpty())
      return getEmptyInstance();

    return new PbStoreElementMap(ImmutableSortedMap.copyOfSorted(map));
  }

  // ---------------------------------
  // - instance: constructor methods -
  // ---------------------------------

  // ==================================
  // == instance: special constructors
  // ==================================

  // === private

  private PbStoreElementMap(final ImmutableSortedMap<PbStoreAddress, PbStoreElement> map)
  {
    super(map);
  }

  // ====================================
  // == instance: object implementations
  // ====================================

  @Override
  public String toString()
  {
    return this.map.toString();
  }

  // ===========================
  // == instance: implementation
  // ===========================

  @Override
  protected PbStoreElementMap copyOfImpl(final ImmutableSortedMap<PbStoreAddress, PbStoreElement> map)
  {
    // This wraps the given immutable map directly, with no copy and no empty-instance check.
    return new PbStoreElementMap(map);
  }

  @Override
  protected Builder copyToBuilderImpl(final ImmutableSortedMap<PbStoreAddress, PbStoreElement> map)
  {
    // This opens a mutable builder seeded with the map's current entries.
    return new Builder(map);
  }

  /**
   * Mutable, sorted counterpart of the map. Unlike the list builder, it offers no capacity-based
   * factory.
   */
  public static final class Builder extends PbBaseTreeMap.Builder<PbStoreAddress, PbStoreElement, 
    PbStoreElementMap, Builder>
  {
    // -----------------------------
    // - static: constructor methods
    // -----------------------------

    // ==================================
    // == static: standard constructors
    // ==================================

    public static Builder newInstance()
    {
      return new Builder();
    }

    // ===================================
    // == static: special factory methods
    // ===================================

    public static Builder copyOf(final SortedMap<PbStoreAddress, PbStoreElement> map)
    {
      return new Builder(map);
    }

    public static Builder copyOf(final PbStoreElementMap source)
    {
      return new Builder(source);
    }

    // ---------------------------------
    // - instance: constructor methods -
    // ---------------------------------

    // ==================================
    // == instance: special constructors
    // ==================================

    // === private

    private Builder()
    {
      super();
    }

    private Builder(final SortedMap<PbStoreAddress, PbStoreElement> map)
    {
      super(map);
    }

    private Builder(final PbStoreElementMap source)
    {
      super(source);
    }

    // -----------------------
    // - instance: functions -
    // -----------------------

    // ===============================
    // == instance: mutable functions
    // ===============================

    public boolean removeAllLocationsAndHints()
    {
      boolean modified = false;

      // setValue only replaces the value under an existing key, which is not a structural change.
      // Iteration therefore continues over the same keys in the same order.
      for (final Map.Entry<PbStoreAddress, PbStoreElement> entry : this.map.entrySet())
      {
        if (entry.getValue() instanceof PbStoreValue)
        {
          final PbStoreValue value = (PbStoreValue) entry.getValue();

          final PbStoreValue newValue = value.removeAllLocationsAndHints();

          // This compares identity, not equals, so any new instance returned counts as a change
          // and is written back.
          if (value != newValue)
          {
            entry.setValue(newValue);

            modified = true;
          }
        }
        else
        {
          // Values are expected to be either store values or stores; anything else trips this
          // assertion.
          PbAsserts.assertTrue(entry.getValue() instanceof PbStore, "entry.getValue() instanceof PbStore");

          final PbStore store = (PbStore) entry.getValue();

          final PbStore newStore = store.removeAllLocationsAndHints();

          if (store != newStore)
          {
            entry.setValue(newStore);

            modified = true;
          }
        }
      }

      return modified;
    }

    // ===========================
    // == instance: implementation
    // ===========================

    @Override
    protected PbStoreElementMap copyOfImpl(final TreeMap<PbStoreAddress, PbStoreElement> map)
    {
      // Freezing through copyOf gives an immutable sorted copy, or the shared empty instance when
      // the builder is empty.
      return PbStoreElementMap.copyOf(map);
    }
  }
}
