/*
 * Holds reference-counted elements in an immutable list, with a mutable Builder for assembling and
 * editing them and a shared iterator wrapper used by both. Every container takes one reference on
 * each element it stores (in its constructor or when an element is added) and gives that reference
 * back when the element is removed or the container itself is released. Accessors come in two
 * kinds: some hand out an element without a new reference, and others retain it so the caller must
 * clean it up. Each public call locks the container's monitor and checks that the container has
 * not been released.
 */
package de.galberex.pb.rc;

import static de.galberex.pb.PbArguments.checkGreaterOrEqual;
import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbAsserts.assertNotNull;
import static de.galberex.pb.PbAsserts.assertTrue;
import static de.galberex.base.refcount.References.cleanup;
import static de.galberex.base.refcount.References.retain;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

/**
 * The type parameters tie each concrete list to its element type O, its builder type B and its own
 * type L, so copy and builder methods can return the concrete types.
 */
public abstract class PbRcBaseObjectList<O extends PbRcObject, B extends PbRcBaseObjectList.Builder<O, L, B>, L extends PbRcBaseObjectList<O, B, L>>
    extends BaseReferenceCountedObject
    implements Iterable<O> {

  /**
   * Elements owned by this list; each entry holds one reference taken in the constructor and
   * released in onRelease.
   */
  protected final ImmutableList<O> objects;

  /**
   * Cached element hash; zero means not yet computed, so a list whose real hash is zero recomputes
   * it on every call.
   */
  protected int hash;

  protected PbRcBaseObjectList(final ReferenceCountedObjectSort sort, final ImmutableList<O> objects) {
    super(sort);

    checkNotNull(objects, "objects");
    this.objects = objects;
    // An empty list takes no references, so releasing it later also has nothing to clean up.
    if (!objects.isEmpty()) {
      for (final O object : objects) {
        // Duplicates are retained once per occurrence, which matches onRelease cleaning up once
        // per occurrence.
        retain(object);
      }
    }
  }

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

  public final boolean contains(final O object) {
    synchronized (isMonitor) {
      checkReleased();

      return objects.contains(object);
    }
  }

  /**
   * The argument's release check runs in the finally block, after this list's monitor is given up,
   * so the two monitors are never held together.
   */
  public final boolean containsAll(final L list) {
    checkNotNull(list, "list");

    try {
      synchronized (isMonitor) {
        checkReleased();
        return objects.containsAll(list.objects);
      }
    } finally {
      synchronized (list.isMonitor) {
        list.checkReleased();
      }
    }
  }

  public final int indexOf(final O object) {
    checkNotNull(object, "object");

    synchronized (isMonitor) {
      checkReleased();

      return objects.indexOf(object);
    }
  }

  public final int lastIndexOf(final O object) {
    checkNotNull(object, "object");

    synchronized (isMonitor) {
      checkReleased();

      return objects.lastIndexOf(object);
    }
  }

  /**
   * Returns the element without taking a reference; the caller must not clean it up and may only
   * use it while this list holds it.
   */
  public final O entry(final int index) {
    synchronized (isMonitor) {
      checkReleased();

      return objects.get(index);
    }
  }

  /**
   * Unlike entry, takes a new reference on the element, which the caller owns and must clean up.
   */
  public final O getEntry(final int index) {
    synchronized (isMonitor) {
      checkReleased();

      return retain(objects.get(index));
    }
  }

  @Override
  public final Iterator<O> iterator() {
    return listIterator();
  }

  public final ListIterator<O> listIterator() {
    return listIterator(0);
  }

  /**
   * The iterator locks and checks this list on every step; because the backing ImmutableList is
   * unmodifiable, its remove, set and add throw before any reference count changes.
   */
  public final ListIterator<O> listIterator(final int index) {
    synchronized (isMonitor) {
      checkReleased();

      return new ObjectListIterator<>(this, objects, index);
    }
  }

  /**
   * Produces a new list through copyOfImpl; the reversed view is built inside the monitor so the
   * release check and the read stay together.
   */
  public final L reverse() {
    synchronized (isMonitor) {
      checkReleased();

      return copyOfImpl(objects.reverse());
    }
  }

  public final L subList(final int fromIndex, final int toIndex) {
    synchronized (isMonitor) {
      checkReleased();

      return copyOfImpl(objects.subList(fromIndex, toIndex));
    }
  }

  /**
   * Every element placed in the result carries a new reference that the caller owns.
   */
  public final O[] toArray(final O[] a) {
    checkNotNull(a, "a");

    synchronized (isMonitor) {
      checkReleased();

      final O[] result = objects.toArray(a);
      // Iterates over the list's elements only; the list's own toArray puts a null after the last
      // element of a longer array.
      for (int i = 0; i < objects.size(); i++) {
        retain(result[i]);
      }

      return result;
    }
  }

  public final B newBuilder() {
    synchronized (isMonitor) {
      checkReleased();

      return copyToBuilderImpl(objects);
    }
  }

  /**
   * The builder is created first and only then is the caller's reference to this list dropped, so
   * the elements are still held while they are copied.
   */
  public final B newBuilderAndReleaseReference() {
    final B result = newBuilder();
    cleanup(this);
    return result;
  }

  @Override
  public final int hashCode() {
    synchronized (isMonitor) {
      checkReleased();

      // Example: the first call stores objects.hashCode(); later calls return the stored value
      // without walking the elements.
      int result = hash;
      if (result == 0) {
        hash = result = objects.hashCode();
      }
      return result;
    }
  }

  @Override
  public final boolean equals(final Object obj) {
    PbRcBaseObjectList<?, ?, ?> other = null;

    try {
      synchronized (isMonitor) {
        checkReleased();

        if (this == obj) {
          return true;
        }

        if (!(obj instanceof PbRcBaseObjectList<?, ?, ?>)) {
          return false;
        }
        other = (PbRcBaseObjectList<?, ?, ?>) obj;

        // A fast rejection used only when both hashes are already cached; an uncached hash of zero
        // never decides the result.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
          return false;
        }

        if (!objects.equals(other.objects)) {
          return false;
        }

        return true;
      }
    } finally {
      // The other list's release check is made only after this list's monitor is given up, and
      // only when obj actually was a list.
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
   * Creates a list of the concrete type L from the given elements; used by reverse and subList.
   */
  protected abstract L copyOfImpl(final ImmutableList<O> objects);

  /**
   * Creates a builder of the concrete type B from the given elements; used by newBuilder.
   */
  protected abstract B copyToBuilderImpl(final ImmutableList<O> objects);

  @Override
  protected final void onRelease() {
    for (final O object : objects) {
      cleanup(object);
    }
  }

  /**
   * Mutable counterpart of the list: it takes a reference on each element it stores and releases
   * it when the element is removed, replaced or cleared, or when the builder is released.
   */
  public abstract static class Builder<O extends PbRcObject, L extends PbRcBaseObjectList<O, B, L>, B extends Builder<O, L, B>>
      extends BaseReferenceCountedObject
      implements Iterable<O> {

    /**
     * Elements owned by this builder, one reference per occurrence.
     */
    protected final ArrayList<O> objects;

    protected Builder(final ReferenceCountedObjectSort sort) {
      super(sort);

      objects = new ArrayList<>();
    }

    protected Builder(final ReferenceCountedObjectSort sort, final int initialCapacity) {
      super(sort);

      objects = new ArrayList<>(initialCapacity);
    }

    /**
     * The collection is copied first and the copy is iterated, so later changes to the argument do
     * not affect which elements were retained.
     */
    protected Builder(final ReferenceCountedObjectSort sort, final Collection<? extends O> objects) {
      super(sort);

      checkNotNull(objects, "objects");
      this.objects = new ArrayList<>(objects);
      if (!this.objects.isEmpty()) {
        for (final O object : this.objects) {
          retain(object);
        }
      }
    }

    @SuppressWarnings("PMD.CloseResource")
    protected Builder(final ReferenceCountedObjectSort sort, final L source) {
      super(sort);

      checkNotNull(source, "source");

      // Copying and retaining happen under the source's monitor, so the source cannot be released
      // between the release check and the copy.
      synchronized (source.isMonitor) {
        source.checkReleased();

        objects = new ArrayList<>(source.objects);
        if (!objects.isEmpty()) {
          for (final O object : objects) {
            retain(object);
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

    public final boolean isEmpty() {
      synchronized (isMonitor) {
        checkReleased();
        return objects.isEmpty();
      }
    }

    public final boolean contains(final O object) {
      checkNotNull(object, "object");

      synchronized (isMonitor) {
        checkReleased();

        return objects.contains(object);
      }
    }

    /**
     * As in the list, the argument's release check runs after this builder's monitor is given up.
     */
    public final boolean containsAll(final L list) {
      checkNotNull(list, "list");

      try {
        synchronized (isMonitor) {
          checkReleased();
          return objects.containsAll(list.objects);
        }
      } finally {
        synchronized (list.isMonitor) {
          list.checkReleased();
        }
      }
    }

    public void ensureCapacity(final int minCapacity) {
      checkGreaterOrEqual(minCapacity, "minCapacity", 0, "0");

      synchronized (isMonitor) {
        checkReleased();
        objects.ensureCapacity(minCapacity);
      }
    }

    public final boolean add(final O object) {
      checkNotNull(object, "object");

      synchronized (isMonitor) {
        checkReleased();

        // ArrayList.add always returns true, so the assertion only guards that expectation.
        final boolean modified = objects.add(object);
        assertTrue(modified, "modified");

        retain(object);
      }

      return true;
    }

    public final void add(final int index, final O object) {
      checkNotNull(object, "object");

      synchronized (isMonitor) {
        checkReleased();

        // An invalid index throws here, before retain, so no reference is taken for an element
        // that was never stored.
        objects.add(index, object);

        retain(object);
      }
    }

    /**
     * The assertion lets adding an empty list pass. Elements are retained only after the
     * insertion succeeds, so an index or capacity failure leaves reference counts unchanged.
     */
    public final boolean addAll(final L list) {
      checkNotNull(list, "list");

      try {
        synchronized (isMonitor) {
          checkReleased();

          final boolean modified = objects.addAll(list.objects);
          assertTrue(modified || list.objects.isEmpty(), "modified");

          for (final O object : list.objects) {
            retain(object);
          }
        }

        return true;
      } finally {
        synchronized (list.isMonitor) {
          list.checkReleased();
        }
      }
    }

    /**
     * Same rule as addAll of a list: each element of the other builder gains one reference for its
     * new occurrence here, and the source keeps its own.
     */
    public final boolean addAll(final B builder) {
      checkNotNull(builder, "builder");

      try {
        synchronized (isMonitor) {
          checkReleased();

          final boolean modified = objects.addAll(builder.objects);
          assertTrue(modified || builder.objects.isEmpty(), "modified");

          for (final O object : builder.objects) {
            retain(object);
          }
        }

        return true;
      } finally {
        synchronized (builder.isMonitor) {
          builder.checkReleased();
        }
      }
    }

    /**
     * Elements are retained after insertion, one reference per occurrence, including duplicates in
     * the argument.
     */
    public final boolean addAll(final Collection<O> objects) {
      checkNotNull(objects, "objects");

      synchronized (isMonitor) {
        checkReleased();

        final boolean modified = this.objects.addAll(objects);
        assertTrue(modified || objects.isEmpty(), "modified");

        for (final O object : objects) {
          retain(object);
        }
      }

      return true;
    }

    /**
     * Inserts at index; an invalid index throws from ArrayList.addAll before any element is
     * retained.
     */
    public final boolean addAll(final int index, final L list) {
      checkNotNull(list, "list");

      try {
        synchronized (isMonitor) {
          checkReleased();

          final boolean modified = objects.addAll(index, list.objects);
          assertTrue(modified || list.objects.isEmpty(), "modified");

          for (final O object : list.objects) {
            retain(object);
          }
        }

        return true;
      } finally {
        synchronized (list.isMonitor) {
          list.checkReleased();
        }
      }
    }

    public final boolean addAll(final int index, final B builder) {
      checkNotNull(builder, "builder");

      try {
        synchronized (isMonitor) {
          checkReleased();

          final boolean modified = objects.addAll(index, builder.objects);
          assertTrue(modified || builder.objects.isEmpty(), "modified");

          for (final O object : builder.objects) {
            retain(object);
          }
        }

        return true;
      } finally {
        synchronized (builder.isMonitor) {
          builder.checkReleased();
        }
      }
    }

    public final boolean addAll(final int index, final Collection<O> objects) {
      checkNotNull(objects, "objects");

      synchronized (isMonitor) {
        checkReleased();

        final boolean modified = this.objects.addAll(index, objects);
        assertTrue(modified || objects.isEmpty(), "modified");

        for (final O object : objects) {
          retain(object);
        }
      }

      return true;
    }

    /**
     * Only the first matching occurrence is removed, and the builder's reference to it is given
     * back.
     */
    public final boolean remove(final O object) {
      checkNotNull(object, "object");

      synchronized (isMonitor) {
        checkReleased();

        final int index = objects.indexOf(object);
        if (index == -1) {
          return false;
        }

        final O removedObject = objects.remove(index);
        cleanup(removedObject);
      }

      return true;
    }

    /**
     * The removed element's reference, owned by the builder, is released here.
     */
    public final void remove(final int index) {
      synchronized (isMonitor) {
        checkReleased();

        final O removedObject = objects.remove(index);
        assertNotNull(removedObject, "removedObject");
        
        cleanup(removedObject);
      }
    }

    /**
     * Unlike remove, no cleanup is done: the builder's reference passes to the caller, who must
     * clean it up.
     */
    public final O removeAndGet(final int index) {
      synchronized (isMonitor) {
        checkReleased();

        final O removedObject = objects.remove(index);
        assertNotNull(removedObject, "removedObject");
 
        return removedObject;
      }
    }

    /**
     * Each element of the argument removes at most one occurrence here. Example: this builder
     * holds [a, a, b] and the argument holds [a]; the result is [a, b] and a is cleaned up once.
     */
    public final boolean removeAll(final L list) {
      checkNotNull(list, "list");

      try {
        synchronized (isMonitor) {
          checkReleased();

          boolean modified = false;

          for (final O object : list.objects) {
            final int index = objects.indexOf(object);
            if (index == -1) {
              continue;
            }

            final O removedObject = objects.remove(index);
            cleanup(removedObject);

            modified = true;
          }

          return modified;
        }
      } finally {
        synchronized (list.isMonitor) {
          list.checkReleased();
        }
      }
    }

    /**
     * Same one-occurrence-per-argument-element rule; an argument containing a twice would remove
     * two occurrences of a.
     */
    public final boolean removeAll(final B builder) {
      checkNotNull(builder, "builder");

      try {
        synchronized (isMonitor) {
          checkReleased();

          boolean modified = false;

          for (final O object : builder.objects) {
            final int index = objects.indexOf(object);
            if (index == -1) {
              continue;
            }

            final O removedObject = objects.remove(index);
            cleanup(removedObject);

            modified = true;
          }

          return modified;
        }
      } finally {
        synchronized (builder.isMonitor) {
          builder.checkReleased();
        }
      }
    }

    /**
     * Same one-occurrence-per-argument-element rule as the list and builder overloads.
     */
    public final boolean removeAll(final Collection<O> objects) {
      checkNotNull(objects, "objects");

      synchronized (isMonitor) {
        checkReleased();

        boolean modified = false;

        for (final O object : objects) {
          final int index = this.objects.indexOf(object);
          if (index == -1) {
            continue;
          }

          final O removedObject = this.objects.remove(index);
          cleanup(removedObject);

          modified = true;
        }

        return modified;
      }
    }

    /**
     * Removes every element not found in the argument, releasing each removed occurrence. Example:
     * [a, b, b] retained against [a] becomes [a], with b cleaned up twice.
     */
    public final boolean retainAll(final L list) {
      checkNotNull(list, "list");

      try {
        synchronized (isMonitor) {
          checkReleased();

          boolean modified = false;

          final Iterator<O> it = objects.iterator();
          while (it.hasNext()) {
            final O object = it.next();
            if (!list.objects.contains(object)) {
              // Removing through the iterator keeps the loop valid while the ArrayList shrinks.
              it.remove();

              cleanup(object);

              modified = true;
            }
          }

          return modified;
        }
      } finally {
        synchronized (list.isMonitor) {
          list.checkReleased();
        }
      }
    }

    public final boolean retainAll(final B builder) {
      checkNotNull(builder, "builder");

      try {
        synchronized (isMonitor) {
          checkReleased();

          boolean modified = false;

          final Iterator<O> it = objects.iterator();
          while (it.hasNext()) {
            final O object = it.next();
            if (!builder.objects.contains(object)) {
              it.remove();

              cleanup(object);

              modified = true;
            }
          }

          return modified;
        }
      } finally {
        synchronized (builder.isMonitor) {
          builder.checkReleased();
        }
      }
    }

    public final boolean retainAll(final Collection<O> objects) {
      checkNotNull(objects, "objects");

      synchronized (isMonitor) {
        checkReleased();

        boolean modified = false;

        final Iterator<O> it = this.objects.iterator();
        while (it.hasNext()) {
          final O object = it.next();
          if (!objects.contains(object)) {
            it.remove();

            cleanup(object);

            modified = true;
          }
        }

        return modified;
      }
    }

    public final void clear() {
      synchronized (isMonitor) {
        checkReleased();

        // References are released before the elements are dropped from the list; afterwards the
        // builder holds nothing.
        for (final O object : objects) {
          cleanup(object);
        }

        objects.clear();
      }
    }

    /**
     * Returns the element without a new reference; the builder still owns it.
     */
    public final O getRetainless(final int index) {
      synchronized (isMonitor) {
        checkReleased();

        return objects.get(index);
      }
    }

    /**
     * Takes a new reference that the caller owns and must clean up.
     */
    public final O get(final int index) {
      synchronized (isMonitor) {
        checkReleased();

        return retain(objects.get(index));
      }
    }

    public final void set(final int index, final O object) {
      checkNotNull(object, "object");

      synchronized (isMonitor) {
        checkReleased();

        // An invalid index throws here, before any count changes.
        final O removedObject = objects.set(index, object);

        // Retaining the new element before cleaning up the old one matters when both are the same
        // object: its count never drops to zero in between.
        retain(object);

        cleanup(removedObject);
      }
    }

    /**
     * The replaced element is not cleaned up; the builder's reference to it passes to the caller.
     */
    public final O setAndGet(final int index, final O object) {
      checkNotNull(object, "object");

      synchronized (isMonitor) {
        checkReleased();

        final O removedObject = objects.set(index, object);

        retain(object);

        return removedObject;
      }
    }

    public final int indexOf(final O object) {
      checkNotNull(object, "object");

      synchronized (isMonitor) {
        checkReleased();

        return objects.indexOf(object);
      }
    }

    public final int lastIndexOf(final O object) {
      checkNotNull(object, "object");

      synchronized (isMonitor) {
        checkReleased();

        return objects.lastIndexOf(object);
      }
    }

    @Override
    public final Iterator<O> iterator() {
      return listIterator();
    }

    public final ListIterator<O> listIterator() {
      return listIterator(0);
    }

    public final ListIterator<O> listIterator(final int index) {
      synchronized (isMonitor) {
        checkReleased();

        // The iterator works on the live ArrayList, so its remove, set and add change this builder
        // and adjust reference counts.
        return new ObjectListIterator<>(this, objects, index);
      }
    }

    public final B reverse() {
      synchronized (isMonitor) {
        checkReleased();

        // A copy is reversed so this builder's own order stays unchanged.
        final ArrayList<O> reverseObjects = new ArrayList<>(objects);
        Collections.reverse(reverseObjects);
        return copyOfImpl(reverseObjects);
      }
    }

    public final B subList(final int fromIndex, final int toIndex) {
      synchronized (isMonitor) {
        checkReleased();

        // The live subList view is handed to copyOfImpl while the monitor is held.
        return copyOfImpl(objects.subList(fromIndex, toIndex));
      }
    }

    public final O[] toArray(final O[] a) {
      checkNotNull(a, "a");

      synchronized (isMonitor) {
        checkReleased();

        // As with the list, each element in the result carries a new reference owned by the
        // caller.
        final O[] result = objects.toArray(a);
        for (int i = 0; i < objects.size(); i++) {
          retain(result[i]);
        }

        return result;
      }
    }

    public final L build() {
      synchronized (isMonitor) {
        checkReleased();

        // Passes the live ArrayList to copyToListImpl while the monitor is held.
        return copyToListImpl(objects);
      }
    }

    /**
     * The list is built first, then the caller's reference to the builder is dropped, so the
     * elements are still held while the list is made.
     */
    public final L buildAndReleaseReference() {
      final L result = build();
      cleanup(this);
      return result;
    }

    @Override
    public final int hashCode() {
      // Hashes through a temporary built list, so a builder and a list with the same elements
      // produce the same hash; the temporary is released afterwards.
      final L instance = build();

      try {
        return instance.hashCode();
      } finally {
        cleanup(instance);
      }
    }

    @Override
    public final boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      if (!(obj instanceof Builder<?, ?, ?>)) {
        return false;
      }

      final Builder<?, ?, ?> other = (Builder<?, ?, ?>) obj;

      // Both builders are turned into temporary lists and compared by elements; each temporary is
      // cleaned up in its own finally block, even if the other build or the comparison throws.
      final L instance = build();
      try {
        final PbRcBaseObjectList<?, ?, ?> otherInstance = other.build();
        try {
          return instance.equals(otherInstance);
        } finally {
          cleanup(otherInstance);
        }
      } finally {
        cleanup(instance);
      }
    }

    @Override
    public final String toString() {
      final L instance = build();
      try {
        return instance.toString();
      } finally {
        cleanup(instance);
      }
    }

    /**
     * Creates a builder of the concrete type B from the given elements; used by reverse and
     * subList.
     */
    protected abstract B copyOfImpl(final List<O> objects);

    /**
     * Creates a list of the concrete type L from the given elements; used by build.
     */
    protected abstract L copyToListImpl(final ArrayList<O> objects);

    @Override
    protected final void onRelease() {
      for (final O object : objects) {
        cleanup(object);
      }

      objects.clear();
    }

  }

  /**
   * Wraps a ListIterator of a list or builder so that each call locks the owning container's
   * monitor and checks that it has not been released.
   */
  private static final class ObjectListIterator<O extends PbRcObject>
      implements ListIterator<O> {

    /**
     * Container whose monitor and release state guard every iterator call.
     */
    private final BaseReferenceCountedObject closure;

    private final ListIterator<O> iterator;

    /**
     * Element last returned by next or previous, tracked so remove and set can release the
     * container's reference to it; it is null after remove or add.
     */
    private O lastReturned;

    private ObjectListIterator(
        final BaseReferenceCountedObject closure, final List<O> list, final int index) {
      checkNotNull(closure, "closure");
      checkNotNull(list, "list");

      this.closure = closure;

      iterator = list.listIterator(index);
    }

    @Override
    public boolean hasPrevious() {
      synchronized (closure.isMonitor) {
        closure.checkReleased();

        return iterator.hasPrevious();
      }
    }

    @Override
    public O previous() {
      synchronized (closure.isMonitor) {
        closure.checkReleased();

        lastReturned = iterator.previous();
        return lastReturned;
      }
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

        lastReturned = iterator.next();
        return lastReturned;
      }
    }

    @Override
    public int previousIndex() {
      synchronized (closure.isMonitor) {
        closure.checkReleased();

        return iterator.previousIndex();
      }
    }

    @Override
    public int nextIndex() {
      synchronized (closure.isMonitor) {
        closure.checkReleased();

        return iterator.nextIndex();
      }
    }

    @Override
    public void remove() {
      synchronized (closure.isMonitor) {
        closure.checkReleased();

        // The underlying iterator throws first when remove is not allowed (no prior next or
        // previous, or a preceding add), so the assertion and cleanup run only after a real
        // removal.
        iterator.remove();

        assertNotNull(lastReturned, "lastReturned");
        cleanup(lastReturned);
        // Cleared so a second remove cannot release the same element twice; the underlying
        // iterator rejects that call anyway.
        lastReturned = null;
      }
    }

    @Override
    public void set(final O e) {
      checkNotNull(e, "e");

      synchronized (closure.isMonitor) {
        closure.checkReleased();

        // The new element is retained before the old one is cleaned up, so setting the same
        // element again never drops its count to zero in between.
        iterator.set(retain(e));

        assertNotNull(lastReturned, "lastReturned");
        cleanup(lastReturned);
        // Tracks the new element, so a following remove releases the reference taken just above.
        lastReturned = e;
      }
    }

    @Override
    public void add(final O e) {
      checkNotNull(e, "e");

      synchronized (closure.isMonitor) {
        closure.checkReleased();

        // The inserted element gains the container's reference; the underlying iterator forbids
        // remove or set right after add, and lastReturned is cleared to match.
        iterator.add(retain(e));
        lastReturned = null;
      }
    }

  }

}
