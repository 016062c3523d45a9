package de.galberex.base.refcount;

import com.google.common.collect.ImmutableSet;

import de.galberex.base.Arguments;
import de.galberex.base.Asserts;
import de.galberex.base.MapUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Base class to build a reference counted object set.
 *
 * @param <O> See the corresponding {@link de.galberex.base.ObjectSet} for documentation.
 * @param <B> See the corresponding {@link de.galberex.base.ObjectSet} for documentation.
 * @param <S> See the corresponding {@link de.galberex.base.ObjectSet} for documentation.
 */
public abstract class BaseReferenceCountedObjectSet<
   O extends ReferenceCountedObject,
   B extends BaseReferenceCountedObjectSet.Builder<O, S, B>,
   S extends BaseReferenceCountedObjectSet<O, B, S>>
extends BaseReferenceCountedObject implements Iterable<O> {
  /**
   * Base class to build a const reference counted object set.
   *
   * @param <O> See the corresponding {@link de.galberex.base.ObjectSet.Builder} for documentation.
   * @param <S> See the corresponding {@link de.galberex.base.ObjectSet.Builder} for documentation.
   * @param <B> See the corresponding {@link de.galberex.base.ObjectSet.Builder} for documentation.
   */
  public static abstract class Builder<
     O extends ReferenceCountedObject,
     S extends BaseReferenceCountedObjectSet<O, B, S>,
     B extends Builder<O, S, B>>
  extends BaseReferenceCountedObject implements Iterable<O> {
    /**
     * Each object is stored as both key and value so that put() and remove() hand back the exact
     * instance that was held, and that instance is the one whose reference gets released.
     */
    protected final HashMap<O, O> objects;

    /**
     * @throws NullPointerException See the corresponding {@link de.galberex.base.ObjectSet.Builder#newInstance()} for
     *    documentation.
     */
    protected Builder(ReferenceCountedObjectSort sort) {
      super(sort);
      objects = new HashMap<O, O>();
    }

    /**
     * @throws NullPointerException See the corresponding {@link de.galberex.base.ObjectSet.Builder#newInstance(Set)}
     *    for documentation.
     * @throws IllegalStateException See the corresponding {@link de.galberex.base.ObjectSet.Builder#newInstance(Set)}
     *    for documentation.
     */
    protected Builder(ReferenceCountedObjectSort sort, Collection<O> objects) {
      super(sort);
      Arguments.checkNotNull(objects, "objects");
      // Every element gains one reference owned by this builder; onRelease() and the mutators give
      // it back.
      this.objects = new HashMap<O, O>(MapUtils.initialCapacityFromEntryCount(objects.size()));
      if (!objects.isEmpty()) {
        for (O object : objects) {
          this.objects.put(object, object);
          References.retain(object);
        }
      }
    }

    /**
     * @throws NullPointerException See the corresponding {@link de.galberex.base.ObjectSet.Builder#newInstance(Set)}
     *    for documentation.
     */
    protected Builder(ReferenceCountedObjectSort sort, S source) {
      super(sort);
      Arguments.checkNotNull(source, "source");
      // The source's monitor is held while its elements are copied and retained, so a concurrent
      // release of the source cannot drop its elements before they are retained here.
      synchronized (source.isMonitor) {
        source.checkReleased();
        objects = new HashMap<O, O>(MapUtils.initialCapacityFromEntryCount(source.objects.size()));
        if (!source.objects.isEmpty()) {
          for (O object : source.objects) {
            objects.put(object, object);
            References.retain(object);
          }
        }
      }
    }

    public final int size() {
      synchronized (isMonitor) {
        checkReleased();
        return objects.size();
      }
    }

    /**
     * @throws IllegalStateException See the corresponding {@link Builder#size()} for documentation.
     */
    public final boolean isEmpty() {
      synchronized (isMonitor) {
        checkReleased();
        return objects.isEmpty();
      }
    }

    /**
     * @throws NullPointerException See the corresponding {@link de.galberex.base.ObjectSet.Builder#contains(Object)}
     *    for documentation.
     * @throws IllegalStateException See the corresponding {@link Builder#size()} for documentation.
     */
    public final boolean contains(O object) {
      Arguments.checkNotNull(object, "object");
      synchronized (isMonitor) {
        checkReleased();
        return objects.containsKey(object);
      }
    }

    /**
     * @throws NullPointerException See the corresponding {@link de.galberex.base.ObjectSet.Builder#containsAll(
     *    ObjectSet)} for documentation.
     * @throws IllegalStateException See the corresponding {@link Builder#size()} for documentation.
     */
    public final boolean containsAll(S set) {
      Arguments.checkNotNull(set, "set");
      // The check on the argument set runs in finally, after the comparison, so a set released
      // during the call still raises IllegalStateException even though its contents were already
      // read.
      try {
        synchronized (isMonitor) {
          checkReleased();
          return objects.keySet().containsAll(set.objects);
        }
      } finally {
        synchronized (set.isMonitor) {
          set.checkReleased();
        }
      }
    }

    /**
     * @throws NullPointerException See the corresponding {@link de.galberex.base.ObjectSet.Builder#add(Object)} for
     *    documentation.
     * @throws IllegalStateException See the corresponding {@link de.galberex.base.ObjectSet.Builder#add(Object)} for
     *    documentation.
     */
    public final boolean add(O object) {
      Arguments.checkNotNull(object, "object");
      synchronized (isMonitor) {
        checkReleased();
        // When the object is already present, the new instance is retained before the old one is
        // released. This keeps the count from touching zero when both are the same instance.
        O removedObject = objects.remove(object);
        objects.put(object, object);
        References.retain(object);
        if (removedObject != null) {
          References.cleanup(removedObject);
          // A duplicate leaves the set unchanged in membership, so false is returned, but the
          // stored instance is still the newly passed one.
          return false;
        } else {
          return true;
        }
      }
    }

    /**
     * @throws NullPointerException See the corresponding {@link de.galberex.base.ObjectSet.Builder#addAll(ObjectSet)}
     *    for documentation.
     * @throws IllegalStateException See the corresponding {@link de.galberex.base.ObjectSet.Builder#addAll(ObjectSet)}
     *    for documentation.
     */
    public final boolean addAll(S set) {
      Arguments.checkNotNull(set, "set");
      try {
        synchronized (isMonitor) {
          checkReleased();
          boolean modified = false;
          // The argument set is read without its own monitor; only the finally block checks that
          // it was not released.
          for (O object : set.objects) {
            O removedObject = objects.remove(object);
            objects.put(object, object);
            References.retain(object);
            if (removedObject != null) {
              References.cleanup(removedObject);
            } else {
              modified = true;
            }
          }
          return modified;
        }
      } finally {
        synchronized (set.isMonitor) {
          set.checkReleased();
        }
      }
    }

    /**
     * @throws NullPointerException See the corresponding {@link de.galberex.base.ObjectSet.Builder#remove(Object)}
     *    for documentation.
     * @throws IllegalStateException See the corresponding {@link de.galberex.base.ObjectSet.Builder#remove(Object)}
     *    for documentation.
     */
    public final boolean remove(O object) {
      Arguments.checkNotNull(object, "object");
      synchronized (isMonitor) {
        checkReleased();
        O removedObject = objects.remove(object);
        if (removedObject != null) {
          References.cleanup(removedObject);
          return true;
        } else {
          return false;
        }
      }
    }

    /**
     * @throws NullPointerException See the corresponding {@link de.galberex.base.ObjectSet.Builder#removeAll(
     *    ObjectSet)} for documentation.
     * @throws IllegalStateException See the corresponding {@link de.galberex.base.ObjectSet.Builder#removeAll(
     *    ObjectSet)} for documentation.
     */
    public final boolean removeAll(S set) {
      Arguments.checkNotNull(set, "set");
      try {
        synchronized (isMonitor) {
          checkReleased();
          boolean modified = false;
          for (O object : set.objects) {
            O removedObject = objects.remove(object);
            if (removedObject != null) {
              References.cleanup(removedObject);
              modified = true;
            }
          }
          return modified;
        }
      } finally {
        synchronized (set.isMonitor) {
          set.checkReleased();
        }
      }
    }

    /**
     * @throws NullPointerException See the corresponding {@link de.galberex.base.ObjectSet.Builder#retainAll(
     *    ObjectSet)} for documentation.
     * @throws IllegalStateException See the corresponding {@link de.galberex.base.ObjectSet.Builder#retainAll(
     *    ObjectSet)} for documentation.
     */
    public final boolean retainAll(S set) {
      Arguments.checkNotNull(set, "set");
      try {
        synchronized (isMonitor) {
          checkReleased();
          boolean modified = false;
          // Removal goes through the iterator so the key set is not changed behind an active loop;
          // each dropped element loses the reference this builder held.
          for (Iterator<O> it = objects.keySet().iterator(); it.hasNext(); ) {
            O object = it.next();
            if (!set.objects.contains(object)) {
              it.remove();
              References.cleanup(object);
              modified = true;
            }
          }
          return modified;
        }
      } finally {
        synchronized (set.isMonitor) {
          set.checkReleased();
        }
      }
    }

    /** @throws IllegalStateException See the corresponding {@link Builder#size()} for documentation. */
    public final void clear() {
      synchronized (isMonitor) {
        checkReleased();
        // References are released before clear(), because after clear() the keys can no longer be
        // reached.
        for (O object: objects.keySet()) {
          References.cleanup(object);
        }
        objects.clear();
      }
    }

    @Override
    public final Iterator<O> iterator() {
      synchronized (isMonitor) {
        checkReleased();
        // The iterator reads the live key set directly; changing the builder other than through
        // this iterator while iterating can fail.
        return new ObjectIterator<O>(this, objects.keySet());
      }
    }

    /**
     * @throws NullPointerException See the corresponding {@link de.galberex.base.ObjectSet.Builder#toArray()} for
     *    documentation.
     */
    public final O[] toArray(O[] a) {
      Arguments.checkNotNull(a, "a");
      synchronized (isMonitor) {
        checkReleased();
        // Each returned element is retained, so the caller owns one reference per array slot and
        // must release them.
        O[] result = objects.keySet().toArray(a);
        for (int i = 0; i < objects.size(); i++) {
          References.retain(result[i]);
        }
        return result;
      }
    }

    /** @throws IllegalStateException See the corresponding {@link de.galberex.base.ObjectSet.Builder#build()} for
     *    documentation. */
    public final S build() {
      synchronized (isMonitor) {
        checkReleased();
        // The new set retains its elements in its own constructor, so this builder and the built
        // set each keep an independent count.
        return copyToSetImpl(objects.keySet());
      }
    }

    public final S buildAndReleaseReference() {
      S result = build();
      // Releases the caller's reference to this builder only after build() succeeded, so a
      // released builder throws before any reference is dropped.
      References.cleanup(this);
      return result;
    }

    @Override
    public final int hashCode() {
      // hashCode, equals and toString each build a temporary set and always release it in finally,
      // so no reference leaks even when an exception is thrown.
      S instance = build();
      try {
        return instance.hashCode();
      } finally {
        References.cleanup(instance);
      }
    }

    /**
     * @see Object#equals(Object)
     */
    @Override
    public final boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder<?, ?, ?> other = (Builder<?, ?, ?>)obj;

      S instance = build();
      try {
        BaseReferenceCountedObjectSet<?, ?, ?> otherInstance = other.build();
        try {
          return instance.equals(otherInstance);
        } finally {
          References.cleanup(otherInstance);
        }
      } finally {
        References.cleanup(instance);
      }
    }

    @Override
    public final String toString() {
      S instance = build();
      try {
        return instance.toString();
      } finally {
        References.cleanup(instance);
      }
    }

    /**
     * Note: Don't call {@link de.galberex.base.refcount.BaseReferenceCountedObject#checkReleased()}
     *
     * @see de.galberex.base.refcount.BaseReferenceCountedObject#onRelease()
     */
    @Override
    protected final void onRelease() {
      // Runs without the monitor and without checkReleased, as the note above requires.
      for (O object: objects.keySet()) {
        References.cleanup(object);
      }
      objects.clear();
    }

    /**
     * Creates an instance of the derived object set type containing the given objects.
     */
    protected abstract S copyToSetImpl(Set<O> objects);

    protected abstract B copyOfImpl(Set<O> objects);
  }

  /**
   * Wraps an iterator so that every step first checks that the owning object, closure, is still
   * unreleased.
   */
  private final static class ObjectIterator<O extends ReferenceCountedObject> implements Iterator<O> {
    private final BaseReferenceCountedObject closure;
    private final Iterator<O> iterator;
    private O lastReturned;

    private ObjectIterator(BaseReferenceCountedObject closure, Set<O> set) {
      Arguments.checkNotNull(closure, "closure");
      Arguments.checkNotNull(set, "set");
      this.closure = closure;
      this.iterator = set.iterator();
    }

    @Override
    public boolean hasNext() {
      synchronized (closure.isMonitor) {
        closure.checkReleased();
        return iterator.hasNext();
      }
    }

    @Override
    public O next() {
      synchronized (closure.isMonitor) {
        closure.checkReleased();
        O result = iterator.next();
        lastReturned = result;
        return result;
      }
    }

    @Override
    public void remove() {
      synchronized (closure.isMonitor) {
        closure.checkReleased();
        iterator.remove();
        // remove() is only valid after next(); lastReturned is cleared afterwards so a second
        // remove() cannot release the same object twice.
        Asserts.assertNotNull(lastReturned, "lastReturned");
        References.cleanup(lastReturned);
        lastReturned = null;
      }
    }
  }

  protected final ImmutableSet<O> objects;
  /**
   * A value of 0 means not yet computed; a set whose real hash is 0 recomputes it on every call.
   */
  protected int hash;

  /** @throws NullPointerException See the corresponding {@link de.galberex.base.ObjectSet#copyOf(Map)} for
   *    documentation. */
  protected BaseReferenceCountedObjectSet(ReferenceCountedObjectSort sort, ImmutableSet<O> objects) {
    super(sort);
    Arguments.checkNotNull(objects, "objects");
    this.objects = objects;
    // The immutable set is shared as given, not copied; this object adds its own reference to each
    // element.
    if (!objects.isEmpty()) {
      for (O object: objects) {
        References.retain(object);
      }
    }
  }

  /** @throws IllegalStateException See the corresponding {@link Builder#size()} for documentation. */
  public final boolean isEmpty() {
    synchronized (isMonitor) {
      checkReleased();
      return objects.isEmpty();
    }
  }

  public final int size() {
    synchronized (isMonitor) {
      checkReleased();
      return objects.size();
    }
  }

  /** @throws IllegalStateException See the corresponding {@link Builder#size()} for documentation. */
  public final boolean contains(O object) {
    synchronized (isMonitor) {
      checkReleased();
      return objects.contains(object);
    }
  }

  /**
   * @throws NullPointerException See the corresponding {@link de.galberex.base.ObjectSet.Builder#containsAll(
   *    ObjectSet)} for documentation.
   * @throws IllegalStateException See the corresponding {@link Builder#size()} for documentation.
   */
  public final boolean containsAll(S set) {
    Arguments.checkNotNull(set, "set");
    try {
      synchronized (isMonitor) {
        checkReleased();
        return objects.containsAll(set.objects);
      }
    } finally {
      synchronized (set.isMonitor) {
        set.checkReleased();
      }
    }
  }

  @Override
  public final Iterator<O> iterator() {
    synchronized (isMonitor) {
      checkReleased();
      // Removal through this iterator fails with an exception from ImmutableSet before anything is
      // released.
      return new ObjectIterator<O>(this, objects);
    }
  }

  /**
   * @throws NullPointerException See the corresponding {@link de.galberex.base.ObjectSet.Builder#toArray()} for
   *    documentation.
   */
  public final O[] toArray(O[] a) {
    Arguments.checkNotNull(a, "a");
    synchronized (isMonitor) {
      checkReleased();
      O[] result = objects.toArray(a);
      for (int i = 0; i < objects.size(); i++) {
        References.retain(result[i]);
      }
      return result;
    }
  }

  /** @throws IllegalStateException See the corresponding {@link de.galberex.base.ObjectSet#newBuilder()} for
   *    documentation. */
  public final B newBuilder() {
    synchronized (isMonitor) {
      checkReleased();
      return copyToBuilderImpl(objects);
    }
  }

  public final B newBuilderAndReleaseReference() {
    B result = newBuilder();
    References.cleanup(this);
    return result;
  }

  /** @throws IllegalStateException See the corresponding {@link Builder#size()} for documentation. */
  @Override
  public final int hashCode() {
    synchronized (isMonitor) {
      checkReleased();
      int result = hash;
      if (result == 0) {
        result = objects.hashCode();
        hash = result;
      }
      return result;
    }
  }

  /**
   * @throws IllegalStateException See the corresponding {@link de.galberex.base.ObjectSet.Builder#build()} for
   *    documentation.
   * @see Object#equals(Object)
   */
  @SuppressWarnings("unchecked")
  @Override
  public final boolean equals(Object obj) {
    BaseReferenceCountedObjectSet<?, ?, ?> other = null;
    try {
      synchronized (isMonitor) {
        checkReleased();
        if (this == obj) {
          return true;
        }
        if (!(obj instanceof BaseReferenceCountedObjectSet)) {
          return false;
        }
        other = (BaseReferenceCountedObjectSet<?, ?, ?>)obj;
        // Cached hashes are compared only when both are nonzero, since 0 means not yet computed.
        if (hash != 0 && other.hash != 0) {
          if (hash != other.hash) {
            return false;
          }
        }
        return objects.equals(other.objects);
      }
    } finally {
      // other is only set after the instanceof test, so the check of the argument runs only when
      // it really is a set.
      if (other != null) {
        synchronized (other.isMonitor) {
          other.checkReleased();
        }
      }
    }
  }

  @Override
  public final String toString() {
    synchronized (isMonitor) {
      checkReleased();
      return objects.toString();
    }
  }

  /**
   * Note: Don't call {@link de.galberex.base.refcount.BaseReferenceCountedObject#checkReleased()}
   *
   * @see de.galberex.base.refcount.BaseReferenceCountedObject#onRelease()
   */
  @Override
  protected final void onRelease() {
    for (O object: objects) {
      References.cleanup(object);
    }
  }

  /**
   * Creates an instance of the derived object set type containing the given objects.
   */
  protected abstract S copyOfImpl(ImmutableSet<O> objects);

  protected abstract B copyToBuilderImpl(ImmutableSet<O> objects);
}
