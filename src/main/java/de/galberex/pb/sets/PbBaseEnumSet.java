/*
 * Specializes PbBaseSet for enum elements: the immutable side holds a Guava ImmutableSet, while
 * builders wrap a mutable EnumSet. Each builder constructor produces its own EnumSet, so edits
 * never reach the source collection or set.
 */
package de.galberex.pb.sets;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;

import java.util.Collection;
import java.util.EnumSet;

// Base class for sets of enum values whose builders are backed by an EnumSet.
public abstract class PbBaseEnumSet<E extends Enum<E>, B extends PbBaseEnumSet.Builder<E, ?, B>, S extends PbBaseEnumSet<E, B, S>> extends PbBaseSet<E, ImmutableSet<E>, B, S>
{
  protected PbBaseEnumSet(ImmutableSet<E> set)
  {
    super(set);
  }

  public static abstract class Builder<E extends Enum<E>, S extends PbBaseEnumSet<E, ?, S>, B extends PbBaseEnumSet.Builder<E, S, B>> extends PbBaseSet.Builder<E, EnumSet<E>, S, B>
  {
    protected Builder(Class<E> clazz)
    {
      // The enum class is required because an empty EnumSet cannot be created without knowing its
      // element type.
      super(EnumSet.noneOf(PbArguments.checkNotNull(clazz, "clazz")));
    }

    protected Builder(Collection<E> collection, Class<E> clazz)
    {
      super(PbEnumSets.copyOf(collection, clazz));
    }

    @SuppressWarnings("null")
    protected Builder(S source, Class<E> clazz)
    {
      // Copies the source's immutable contents, so the built set and the source stay independent.
      super(PbEnumSets.copyOf(PbArguments.checkNotNull(source, "source").set, clazz));
    }

    protected Builder(E value0, E... other)
    {
      // The first value is separate so at least one element is always supplied.
      super(EnumSet.of(PbArguments.checkNotNull(value0, "value0"), PbArguments.checkNotNull(other, "other")));
    }
  }
}
