/*
 * Holds an immutable set and exposes read-only queries over it; all changes go through a Builder
 * wrapping a mutable set. newBuilder asks the subclass (copyToBuilderImpl) for a builder seeded
 * with the current elements. Builder.build asks the subclass (copyOfImpl) to turn the mutable
 * contents into a new immutable instance. Subclasses supply both hooks plus toString and toArray.
 */
package de.galberex.pb.sets;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

// Base class for immutable sets; changes are made through a mutable builder.
public abstract class PbBaseSet<E, IS extends ImmutableSet<E>, B extends PbBaseSet.Builder<E, ?, ?, B>, S extends PbBaseSet<E, IS, B, S>> implements Iterable<E>
{
  /**
   * Shared with subclasses and builders of the same family, which read it directly.
   */
  protected final IS set;

  /**
   * Cached hash; 0 means not yet computed, so a set whose real hash is 0, such as the empty set,
   * is rehashed on every call.
   */
  private int hash;

  protected PbBaseSet(IS set)
  {
    PbArguments.checkNotNull(set, "set");
    this.set = set;
  }

  public final boolean isEmpty()
  {
    return set.isEmpty();
  }

  public final int size()
  {
    return set.size();
  }

  @SuppressWarnings("null")
  public final boolean contains(E element)
  {
    PbArguments.checkNotNull(element, "element");
    return set.contains(element);
  }

  @SuppressWarnings("null")
  public final boolean containsAll(S set)
  {
    PbArguments.checkNotNull(set, "set");
    // The parameter shadows the field, so this.set is the receiver's contents and set.set is the
    // argument's.
    return this.set.containsAll(set.set);
  }

  @SuppressWarnings("null")
  @Override
  public final Iterator<E> iterator()
  {
    return set.iterator();
  }

  public final IS asSet()
  {
    return set;
  }

  public final B newBuilder()
  {
    // The subclass decides the builder type; the builder gets its own mutable copy, so editing it
    // leaves this set unchanged.
    return copyToBuilderImpl(set);
  }

  @Override
  public int hashCode()
  {
    int result = hash;
    // Computed on first use and then reused; the immutable contents keep the cached value valid.
    if (result == 0) {
      result = set.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    // Any PbBaseSet subclass is accepted, so two different subclasses with equal elements compare
    // equal.
    if (!(obj instanceof PbBaseSet)) {
      return false;
    }
    final PbBaseSet<?, ?, ?, ?> other = (PbBaseSet<?, ?, ?, ?>) obj;
    // Quick reject: when both hashes are already cached and differ, the sets cannot be equal.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (!set.equals(other.set)) {
      return false;
    }
    return true;
  }

  @Override
  public abstract String toString();

  public abstract E[] toArray();

  @SuppressWarnings("null")
  public final ArrayList<E> toArrayList()
  {
    // Returns a fresh mutable copy; changes to it do not affect this set.
    return new ArrayList<E>(set);
  }

  // Implementation hint: This method is required by all implementations to create a new set from a given set.
  protected abstract S copyOfImpl(IS set);

  // Implementation hint: This method is required by all implementations to create a new builder from a given set.
  protected abstract B copyToBuilderImpl(IS set);

  /**
   * Mutable counterpart of PbBaseSet; its methods delegate to the wrapped set and return that
   * set's change flags.
   */
  public static abstract class Builder<E, IS extends Set<E>, S extends PbBaseSet<E, ?, ?, S>, B extends Builder<E, IS, S, B>> implements Iterable<E>
  {
    /**
     * The builder owns this set; build copies it, so later edits do not alter built instances.
     */
    protected final IS set;

    protected Builder(IS innerSet)
    {
      PbArguments.checkNotNull(innerSet, "innerSet");
      set = innerSet;
    }

    public final boolean isEmpty()
    {
      return set.isEmpty();
    }

    public final int size()
    {
      return set.size();
    }

    @SuppressWarnings("null")
    public final boolean contains(E element)
    {
      PbArguments.checkNotNull(element, "element");
      return set.contains(element);
    }

    @SuppressWarnings("null")
    public final boolean containsAll(S set)
    {
      PbArguments.checkNotNull(set, "set");
      return this.set.containsAll(set.set);
    }

    @SuppressWarnings("null")
    public final boolean add(E element)
    {
      PbArguments.checkNotNull(element, "element");
      return set.add(element);
    }

    @SuppressWarnings("null")
    public final boolean addAll(S set)
    {
      PbArguments.checkNotNull(set, "set");
      return this.set.addAll(set.set);
    }

    @SuppressWarnings("null")
    public final boolean addAll(Set<E> set)
    {
      PbArguments.checkNotNull(set, "set");
      return this.set.addAll(set);
    }

    @SuppressWarnings("null")
    public final boolean addAll(Iterable<E> iterable)
    {
      PbArguments.checkNotNull(iterable, "iterable");
      // Returns true if at least one element was newly added; e.g. adding [a, a] to an empty
      // builder gives true with size 1.
      boolean modified = false;
      for (E element : iterable) {
        if (set.add(element)) {
          modified = true;
        }
      }
      return modified;
    }

    @SuppressWarnings("null")
    public final boolean remove(E element)
    {
      PbArguments.checkNotNull(element, "element");
      return set.remove(element);
    }

    @SuppressWarnings("null")
    public final boolean removeAll(S set)
    {
      PbArguments.checkNotNull(set, "set");
      return this.set.removeAll(set.set);
    }

    @SuppressWarnings("null")
    public final boolean removeAll(Iterable<E> iterable)
    {
      PbArguments.checkNotNull(iterable, "iterable");
      boolean modified = false;
      // Returns true if at least one element was present and removed.
      for (E element : iterable) {
        if (set.remove(element)) {
          modified = true;
        }
      }
      return modified;
    }

    @SuppressWarnings("null")
    public final boolean retainAll(S set)
    {
      PbArguments.checkNotNull(set, "set");
      return this.set.retainAll(set.set);
    }

    public final void clear()
    {
      set.clear();
    }

    @SuppressWarnings("null")
    @Override
    public final Iterator<E> iterator()
    {
      return set.iterator();
    }

    @SuppressWarnings("null")
    public S build()
    {
      // Each call creates a new immutable instance from the current contents.
      return copyOfImpl(set);
    }

    @Override
    public int hashCode()
    {
      // Hashes the built contents, so the value changes whenever the builder is modified.
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder<?, ?, ?, ?> other = (Builder<?, ?, ?, ?>) obj;
      // Builders are equal when their current contents build to equal sets.
      return build().equals(other.build());
    }

    @Override
    public String toString()
    {
      return build().toString();
    }

    public abstract E[] toArray();

    // Implementation hint: This method is required by all implementations to create a new set from a given set.
    protected abstract S copyOfImpl(IS set);
  }
}
