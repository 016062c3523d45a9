/*
 * Adds first and last element access to PbBaseSet for sorted contents, on both the immutable set
 * and its Builder. Each end comes in two forms: an optional version that returns empty on an empty
 * set, and an AndGet version that reads the underlying sorted set directly.
 */
package de.galberex.pb.sets;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbOptional;

import java.util.NoSuchElementException;
import java.util.SortedSet;

// Base class for sorted sets.
public abstract class PbBaseSortedSet<E, IS extends ImmutableSortedSet<E>, B extends PbBaseSortedSet.Builder<E, ?, ?, B>, S extends PbBaseSortedSet<E, IS, B, S>> extends PbBaseSet<E, IS, B, S>
{
  protected PbBaseSortedSet(IS set)
  {
    super(set);
  }

  @SuppressWarnings("null")
  public PbOptional<E> first()
  {
    // An empty set gives empty instead of the exception SortedSet.first would throw.
    if (set.isEmpty()) {
      return PbOptional.empty();
    } else {
      return PbOptional.of(set.first());
    }
  }

  public E firstAndGet() throws NoSuchElementException
  {
    // Throws NoSuchElementException when the set is empty; callers must check first or use
    // first().
    return set.first();
  }

  @SuppressWarnings("null")
  public PbOptional<E> last()
  {
    if (set.isEmpty()) {
      return PbOptional.empty();
    } else {
      return PbOptional.of(set.last());
    }
  }

  public E lastAndGet() throws NoSuchElementException
  {
    // Throws NoSuchElementException on an empty set, like firstAndGet.
    return set.last();
  }

  public static abstract class Builder<E, IS extends SortedSet<E>, S extends PbBaseSortedSet<E, ?, ?, S>, B extends PbBaseSortedSet.Builder<E, IS, S, B>> extends PbBaseSet.Builder<E, IS, S, B>
  {
    protected Builder(IS innerSet)
    {
      super(innerSet);
    }

    @SuppressWarnings("null")
    public PbOptional<E> first()
    {
      // Same empty handling as the immutable set, applied to the builder's current contents.
      if (set.isEmpty()) {
        return PbOptional.empty();
      } else {
        return PbOptional.of(set.first());
      }
    }

    public E firstAndGet() throws NoSuchElementException
    {
      return set.first();
    }

    @SuppressWarnings("null")
    public PbOptional<E> last()
    {
      if (set.isEmpty()) {
        return PbOptional.empty();
      } else {
        return PbOptional.of(set.last());
      }
    }

    public E lastAndGet() throws NoSuchElementException
    {
      return set.last();
    }
  }
}
