/*
 * Immutable list of store elements backed by a Guava ImmutableList, paired with a mutable Builder
 * for edits. The list and the builder convert into each other through the base-class override
 * hooks. copyToBuilderImpl opens a builder on the list, and the builder's copyToListImpl freezes
 * its ArrayList through copyOf. Empty inputs to copyOf resolve to one shared empty instance. The
 * builder can also strip locations and hints from every element in place, replacing only the
 * elements that come back as new objects.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

public final class PbStoreElementList extends PbBaseArrayList<PbStoreElement, PbStoreElementList.Builder, PbStoreElementList>
{
  /**
   * copyOf returns this object for every empty collection, so empty lists share one instance.
   */
  private static final PbStoreElementList EMPTY_INSTANCE = new PbStoreElementList(ImmutableList.of());

  public static PbStoreElementList getEmptyInstance()
  {
    return EMPTY_INSTANCE;
  }

  public static PbStoreElementList copyOf(final Collection<PbStoreElement> collection)
  {
    PbArguments.checkNotNull(collection, "collection");

    // Empty input maps to the shared instance instead of a fresh empty wrapper.
    if (collection.isEmpty())
      return getEmptyInstance();

    // ImmutableList.copyOf throws on null elements, so the list never holds a null.
    return new PbStoreElementList(ImmutableList.copyOf(collection));
  }

  // ---------------------------------
  // - instance: constructor methods -
  // ---------------------------------

  // ==================================
  // == instance: special constructors
  // ==================================

  // === private

  private PbStoreElementList(final ImmutableList<PbStoreElement> list)
  {
    super(list);
  }

  // -----------------------
  // - instance: functions -
  // -----------------------

  // ====================================
  // == instance: object implementations
  // ====================================

  public PbStoreElement[] toArray()
  {
    // Because the array is sized to size(), List.toArray fills and returns that same array rather
    // than allocating a second one.
    return this.list.toArray(new PbStoreElement[this.size()]);
  }

  public String toString()
  {
    return this.list.toString();
  }

  /**
   * Unlike the static copyOf, this always creates a new instance, even for an empty list.
   */
  @Override
  protected PbStoreElementList copyOfImpl(final List<PbStoreElement> list)
  {
    return new PbStoreElementList(ImmutableList.copyOf(list));
  }

  /**
   * This opens a mutable builder seeded with the list's current elements.
   */
  @Override
  protected Builder copyToBuilderImpl(final ImmutableList<PbStoreElement> list)
  {
    return new Builder(list);
  }

  /**
   * Mutable counterpart of the list. Its conversion back through copyOf means an empty builder
   * yields the shared empty instance.
   */
  public static final class Builder extends PbBaseArrayList.Builder<PbStoreElement, PbStoreElementList, Builder>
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

    public static Builder newInstance(final int initialCapacity)
    {
      return new Builder(initialCapacity);
    }

    // ===================================
    // == static: special factory methods
    // ===================================

    public static Builder copyOf(final Collection<PbStoreElement> collection)
    {
      return new Builder(collection);
    }

    public static Builder copyOf(final PbStoreElementList source)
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

    private Builder(final int initialCapacity)
    {
      super(initialCapacity);
    }

    private Builder(final Collection<PbStoreElement> collection)
    {
      super(collection);
    }

    private Builder(final PbStoreElementList source)
    {
      super(source);
    }

    // -----------------------
    // - instance: functions -
    // -----------------------

    // ===========================================
    // == instance: Collection interface overrides
    // ===========================================

    @Override
    public PbStoreElement[] toArray()
    {
      // As in the outer class, the correctly sized array is filled in place and returned.
      return this.list.toArray(new PbStoreElement[this.size()]);
    }

    // ===============================
    // == instance: mutable functions
    // ===============================

    public boolean removeAllLocationsAndHints()
    {
      // The result is true when at least one element was replaced. The check compares identity, so
      // any new instance returned by an element's removeAllLocationsAndHints counts as a change
      // and is written back.
      boolean modified = false;

      // A ListIterator lets set replace the element at the cursor without index bookkeeping or a
      // structural change to the list.
      final ListIterator<PbStoreElement> it = this.list.listIterator();

      while (it.hasNext())
      {
        {
          final PbStoreElement element = it.next();

          if (element instanceof PbStoreValue)
          {
            final PbStoreValue value = (PbStoreValue) element;

            final PbStoreValue newValue = value.removeAllLocationsAndHints();

            if (value != newValue)
            {
              it.set(newValue);

              modified = true;
            }
          }
          else
          {
            // Elements are expected to be either values or stores; anything else trips this
            // assertion.
            PbAsserts.assertTrue(element instanceof PbStore, "element instanceof PbStore");

            final PbStore store = (PbStore) element;

            final PbStore newStore = store.removeAllLocationsAndHints();

            if (store != newStore)
            {
              it.set(newStore);

              modified = true;
            }
          }
        }
      }

      return modified;
    }

    // ===========================
    // == instance: implementation
    // ===========================

    @Override
    protected Builder copyOfImpl(final List<PbStoreElement> list)
    {
      // This delegates to the collection-based factory to produce a second builder from the given
      // list.
      return Builder.copyOf(list);
    }

    @Override
    protected PbStoreElementList copyToListImpl(final ArrayList<PbStoreElement> list)
    {
      // Going through copyOf gives an immutable copy that later builder edits do not reach. An
      // empty builder yields the shared empty instance.
      return PbStoreElementList.copyOf(list);
    }
  }
}
