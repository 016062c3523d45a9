/*
 * Links the shared set base to hash sets. Built sets hold an ImmutableSet. Builders collect
 * elements in a mutable HashSet that each constructor creates fresh, so a builder never shares its
 * working set with its argument or source.
 */
package de.galberex.base.sets;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import de.galberex.pb.sets.PbBaseSet;

// Base class for hash-based sets.
public abstract class BaseHashSet<E, B extends BaseHashSet.Builder<E, ?, B>, S extends BaseHashSet<E, B, S>> extends PbBaseSet<E, ImmutableSet<E>, B, S>
{
  protected BaseHashSet(ImmutableSet<E> set)
  {
    super(set);
  }

  public static abstract class Builder<E, S extends BaseHashSet<E, ?, S>, B extends BaseHashSet.Builder<E, S, B>> extends PbBaseSet.Builder<E, HashSet<E>, S, B>
  {
    protected Builder()
    {
      super(new HashSet<>());
    }

    protected Builder(Set<E> set)
    {
      super(new HashSet<>(PbArguments.checkNotNull(set, "set")));
    }

    protected Builder(Collection<E> set)
    {
      super(new HashSet<>(PbArguments.checkNotNull(set, "set")));
    }

    @SuppressWarnings("null")
    protected Builder(S source)
    {
      // Reads the source's backing set directly; the new HashSet copies it, so later builder
      // changes leave the source untouched.
      super(new HashSet<>(PbArguments.checkNotNull(source, "source").set));
    }
  }
}
