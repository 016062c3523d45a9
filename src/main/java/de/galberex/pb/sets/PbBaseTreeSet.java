/*
 * Sorted sets whose builders wrap a TreeSet, with ordering taken from a comparator or the
 * elements' natural order. subSet reuses copyOfImpl so the range result has the subclass type.
 */
package de.galberex.pb.sets;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

// Base class for sorted sets whose builders are backed by a TreeSet.
public abstract class PbBaseTreeSet<E, B extends PbBaseTreeSet.Builder<E, ?, B>, S extends PbBaseTreeSet<E, B, S>> extends PbBaseSortedSet<E, ImmutableSortedSet<E>, B, S>
{
  protected PbBaseTreeSet(ImmutableSortedSet<E> set)
  {
    super(set);
  }

  public S subSet(E fromElement, E toElement)
  {
    // The start is inclusive and the end exclusive: for {1, 3, 5}, subSet(2, 5) gives {3}.
    return copyOfImpl(set.subSet(fromElement, toElement));
  }

  @SuppressWarnings("null")
  public static abstract class Builder<E, S extends PbBaseTreeSet<E, ?, S>, B extends PbBaseTreeSet.Builder<E, S, B>> extends PbBaseSortedSet.Builder<E, TreeSet<E>, S, B>
  {
    protected Builder()
    {
      super(new TreeSet<>());
    }

    protected Builder(Comparator<? super E> comparator)
    {
      super(new TreeSet<>(comparator));
    }

    protected Builder(Collection<E> collection)
    {
      // A plain Collection gets natural ordering, so its elements must be Comparable.
      super(new TreeSet<>(PbArguments.checkNotNull(collection, "collection")));
    }

    protected Builder(SortedSet<E> set)
    {
      // The TreeSet keeps the given SortedSet's comparator.
      super(new TreeSet<>(PbArguments.checkNotNull(set, "set")));
    }

    protected Builder(S source)
    {
      // The cast selects the SortedSet constructor of TreeSet, so the builder keeps the source's
      // ordering instead of falling back to natural order.
      super(new TreeSet<>((SortedSet<E>) PbArguments.checkNotNull(source, "source").set));
    }
  }
}
