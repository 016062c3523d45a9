/*
 * Holds an immutable list of reference-counted elements and a mutable Builder for it, and both of
 * them are reference counted themselves. Each container holds one reference per element slot: it
 * retains the element when the slot is filled and passes it to References.cleanup when the slot is
 * emptied or the container is released. Public methods lock isMonitor and call checkReleased
 * before they touch the backing list. get and toArray give the caller an extra reference, and
 * iterators do not. Conversions between list and builder always copy, so each side owns its own
 * references and the source stays usable.
 */
package de.galberex.base.refcount;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.BaseModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import de.galberex.pb.rc.PbRcObject;

/**
 * Apart from the cached hash, the backing list never changes after construction. Because it is a
 * Guava ImmutableList, calling remove, set or add on an iterator from this class throws
 * UnsupportedOperationException, and the list stays unchanged.
 */
public final class ReferenceCountedObjectList<O extends PbRcObject> extends BaseReferenceCountedObject implements Iterable<O> {

	/**
	 * Passed to the base constructor of every list instance.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(BaseModule.INSTANCE, ReferenceCountedObjectList.class);

	/**
	 * Each call creates a new instance instead of sharing one, so each caller owns an empty list
	 * that it can release on its own.
	 */
	public static <O extends PbRcObject> ReferenceCountedObjectList<O> newEmptyInstance() {
		return new ReferenceCountedObjectList<O>(ImmutableList.<O>of());
	}

	/**
	 * The elements are copied into an ImmutableList, which rejects null elements with a
	 * NullPointerException. The constructor then retains every element, so the caller keeps its
	 * own references and must still release them.
	 */
	public static <O extends PbRcObject> ReferenceCountedObjectList<O> copyOf(List<O> objects) {
		PbArguments.checkNotNull(objects, "objects");

		if (objects.isEmpty()) {
			return newEmptyInstance();
		} else {
			return new ReferenceCountedObjectList<O>(ImmutableList.copyOf(objects));
		}
	}

	/**
	 * Each slot owns one reference, taken in the constructor and dropped in onRelease.
	 */
	private final ImmutableList<O> objects;
	/**
	 * Holds the cached hashCode, where 0 means it has not been computed yet. A list whose real
	 * hash is 0 is recomputed on every call.
	 */
	private int hash;

	private ReferenceCountedObjectList(ImmutableList<O> objects) {
		super(SORT);
		PbArguments.checkNotNull(objects, "objects");

		this.objects = objects;

		if (!this.objects.isEmpty()) {
			for (O object : this.objects) {
				// The loop retains once per slot, not once per distinct object. For [a, a], a is
				// retained twice, and onRelease cleans it up twice.
				References.retain(object);
			}
		}
	}

	public boolean isEmpty() {
		synchronized (isMonitor) {
			checkReleased();
			return objects.isEmpty();
		}
	}

	public int size() {
		synchronized (isMonitor) {
			checkReleased();
			return objects.size();
		}
	}

	/**
	 * Unlike indexOf, this does not reject a null argument. It returns false, because an
	 * ImmutableList holds no nulls.
	 */
	public boolean contains(O object) {
		synchronized (isMonitor) {
			checkReleased();
			return objects.contains(object);
		}
	}

	/**
	 * Only this list's monitor is taken. The argument is held by a reference instead, so it cannot
	 * be released while its elements are read.
	 */
	public boolean containsAll(ReferenceCountedObjectList<O> list) {
		PbArguments.checkNotNull(list, "list");

		synchronized (isMonitor) {
			checkReleased();

			list.retainReference();
			try {
				return objects.containsAll(list.objects);
			} finally {
				list.releaseReference();
			}
		}
	}

	public int indexOf(O object) {
		PbArguments.checkNotNull(object, "object");

		synchronized (isMonitor) {
			checkReleased();

			return objects.indexOf(object);
		}
	}

	public int lastIndexOf(O object) {
		PbArguments.checkNotNull(object, "object");

		synchronized (isMonitor) {
			checkReleased();

			return objects.lastIndexOf(object);
		}
	}

	public O get(int index) {
		synchronized (isMonitor) {
			checkReleased();

			// An out-of-range index throws from ImmutableList.get before any retain happens. On
			// success the caller gets a new reference and must clean it up.
			return References.retain(objects.get(index));
		}
	}

	/**
	 * Unlike get, elements returned by the iterator are not retained, so the caller must not clean
	 * them up.
	 */
	@Override
	public Iterator<O> iterator() {
		return listIterator();
	}

	public ListIterator<O> listIterator() {
		return listIterator(0);
	}

	/**
	 * The ListIterator can not be used concurrently with other operations. The user is responsible for this.
	 */
	public ListIterator<O> listIterator(int index) {
		synchronized (isMonitor) {
			checkReleased();

			// The lock is held only while the iterator is created, and later steps run without it.
			return new ObjectListIterator<O>(this, objects, index);
		}
	}

	public ReferenceCountedObjectList<O> reverse() {
		synchronized (isMonitor) {
			checkReleased();

			// copyOf retains every element again, so the reversed list is independent and needs
			// its own release.
			return copyOf(objects.reverse());
		}
	}

	public ReferenceCountedObjectList<O> subList(int fromIndex, int toIndex) {
		synchronized (isMonitor) {
			checkReleased();

			// ImmutableList.subList checks the bounds. When fromIndex equals toIndex, the result
			// is a new empty list.
			return copyOf(objects.subList(fromIndex, toIndex));
		}
	}

	public O[] toArray(O[] a) {
		PbArguments.checkNotNull(a, "a");

		synchronized (isMonitor) {
			checkReleased();

			// When the given array is larger than the list, toArray puts null just past the last
			// element. The loop covers only the list's elements, so that slot is not retained.
			O[] result = objects.toArray(a);

			// Every copied element counts as a reference owned by the caller.
			for (int i = 0; i < objects.size(); i++) {
				References.retain(result[i]);
			}

			return result;
		}
	}

	/**
	 * objects is an ImmutableList, so the Collection overload of Builder.copyOf is chosen, and the
	 * builder retains each element itself.
	 */
	public Builder<O> newBuilder() {
		synchronized (isMonitor) {
			checkReleased();

			return Builder.copyOf(objects);
		}
	}

	public Builder<O> newBuilderAndReleaseReference() {
		Builder<O> result = newBuilder();

		// The builder is created first, so it already holds its references. Only then does this
		// list drop its reference, and with it possibly the elements' other references.
		References.cleanup(this);

		return result;
	}

	@Override
	public int hashCode() {
		synchronized (isMonitor) {
			checkReleased();

			int result = hash;

			// The cache is filled lazily under the monitor. ImmutableList.hashCode combines the
			// element hashCodes in order, so equal lists give equal hashes.
			if (result == 0) {
				result = objects.hashCode();

				hash = result;
			}

			return result;
		}
	}

	@Override
	public boolean equals(Object obj) {
		synchronized (isMonitor) {
			checkReleased();

			if (this == obj) {
				return true;
			}

			if (!(obj instanceof ReferenceCountedObjectList<?>)) {
				return false;
			}

			ReferenceCountedObjectList<?> other = (ReferenceCountedObjectList<?>) obj;

			// Retaining other keeps it alive while its fields are read. Its monitor is not taken.
			other.retainReference();
			try {
				// This shortcut applies only when both hashes are cached and differ. Otherwise the
				// lists are compared element by element.
				if (hash != 0 && other.hash != 0 && hash != other.hash) {
					return false;
				}

				if (objects.equals(other.objects)) {
					return true;
				}

				return false;
			} finally {
				other.releaseReference();
			}
		}
	}

	@Override
	public String toString() {
		synchronized (isMonitor) {
			checkReleased();

			return objects.toString();
		}
	}

	@Override
	protected void onRelease() {
		// Each slot gets one cleanup, matching the per-slot retains in the constructor.
		for (O object : objects) {
			References.cleanup(object);
		}
	}

	/**
	 * Wraps a ListIterator over the owner's backing list. Every call holds a reference on the
	 * owner (closure) for as long as the call runs.
	 */
	private static final class ObjectListIterator<O extends PbRcObject> implements ListIterator<O> {

		private final PbRcObject closure;
		private final ListIterator<O> iterator;
		/**
		 * Holds the element that set and remove act on. It is cleared after remove and add.
		 */
		private O lastReturned;

		private ObjectListIterator(PbRcObject closure, List<O> list, int index) {
			PbArguments.checkNotNull(closure, "closure");
			PbArguments.checkNotNull(list, "list");

			this.closure = closure;

			iterator = list.listIterator(index);
		}

		@Override
		public boolean hasPrevious() {
			closure.retainReference();
			try {
				return iterator.hasPrevious();
			} finally {
				closure.releaseReference();
			}
		}

		@Override
		public O previous() {
			closure.retainReference();
			try {
				lastReturned = iterator.previous();
				return lastReturned;
			} finally {
				closure.releaseReference();
			}
		}

		@Override
		public boolean hasNext() {
			closure.retainReference();
			try {
				return iterator.hasNext();
			} finally {
				closure.releaseReference();
			}
		}

		@Override
		public O next() {
			closure.retainReference();
			try {
				lastReturned = iterator.next();
				return lastReturned;
			} finally {
				closure.releaseReference();
			}
		}

		@Override
		public int previousIndex() {
			closure.retainReference();
			try {
				return iterator.previousIndex();
			} finally {
				closure.releaseReference();
			}
		}

		@Override
		public int nextIndex() {
			closure.retainReference();
			try {
				return iterator.nextIndex();
			} finally {
				closure.releaseReference();
			}
		}

		@Override
		public void remove() {
			closure.retainReference();
			try {
				// If there is no current element, ArrayList's iterator throws
				// IllegalStateException here, before the assertion and the cleanup run.
				iterator.remove();
				PbAsserts.assertNotNull(lastReturned, "lastReturned");
				// Drops the reference the builder held for the removed slot.
				References.cleanup(lastReturned);
				lastReturned = null;
			} finally {
				closure.releaseReference();
			}
		}

		@Override
		public void set(O e) {
			PbArguments.checkNotNull(e, "e");

			closure.retainReference();
			try {
				// The new element is retained before the old one is cleaned up. If e is the same
				// object as lastReturned, its count therefore never reaches zero in between.
				iterator.set(References.retain(e));
				PbAsserts.assertNotNull(lastReturned, "lastReturned");
				References.cleanup(lastReturned);
				// Makes a following set or remove act on e, which now fills the slot.
				lastReturned = e;
			} finally {
				closure.releaseReference();
			}
		}

		@Override
		public void add(O e) {
			PbArguments.checkNotNull(e, "e");

			closure.retainReference();
			try {
				iterator.add(References.retain(e));
				// Cleared because the ListIterator contract forbids set or remove straight after
				// add.
				lastReturned = null;
			} finally {
				closure.releaseReference();
			}
		}

	}

	/**
	 * A mutable, ArrayList-backed builder. Every insertion retains the element and every removal
	 * cleans it up. The exceptions are removeAndGet and setAndGet, which hand the builder's
	 * reference for the removed element to the caller.
	 */
	public static final class Builder<O extends PbRcObject> extends BaseReferenceCountedObject implements Iterable<O> {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(BaseModule.INSTANCE, Builder.class);

		public static <O extends PbRcObject> Builder<O> newInstance() {
			return new Builder<O>();
		}

		public static <O extends PbRcObject> Builder<O> newInstance(int initialCapacity) {
			return new Builder<O>(initialCapacity);
		}

		public static <O extends PbRcObject> Builder<O> copyOf(Collection<? extends O> objects) {
			return new Builder<O>(objects);
		}

		/**
		 * The source is held by a reference while its elements are copied and retained.
		 */
		public static <O extends PbRcObject> Builder<O> copyOf(ReferenceCountedObjectList<O> source) {
			return new Builder<O>(source);
		}

		private final List<O> objects;

		private Builder() {
			super(SORT);

			objects = new ArrayList<O>();
		}

		private Builder(int initialCapacity) {
			super(SORT);

			objects = new ArrayList<O>(initialCapacity);
		}

		private Builder(Collection<? extends O> objects) {
			super(SORT);
			PbArguments.checkNotNull(objects, "objects");

			// The argument is copied first, so later changes to it do not affect the builder, and
			// the retain loop only counts what was stored.
			this.objects = new ArrayList<O>(objects);

			if (!this.objects.isEmpty()) {
				for (O object : this.objects) {
					References.retain(object);
				}
			}
		}

		private Builder(ReferenceCountedObjectList<O> source) {
			super(SORT);
			PbArguments.checkNotNull(source, "source");

			source.retainReference();
			try {
				objects = new ArrayList<O>(source.objects);

				if (!objects.isEmpty()) {
					for (O object : objects) {
						References.retain(object);
					}
				}
			} finally {
				source.releaseReference();
			}
		}

		public int size() {
			synchronized (isMonitor) {
				checkReleased();
				return objects.size();
			}
		}

		public boolean isEmpty() {
			synchronized (isMonitor) {
				checkReleased();
				return objects.isEmpty();
			}
		}

		public boolean contains(O object) {
			PbArguments.checkNotNull(object, "object");

			synchronized (isMonitor) {
				checkReleased();
				return objects.contains(object);
			}
		}

		public boolean containsAll(ReferenceCountedObjectList<O> list) {
			PbArguments.checkNotNull(list, "list");

			synchronized (isMonitor) {
				checkReleased();

				list.retainReference();
				try {
					return objects.containsAll(list.objects);
				} finally {
					list.releaseReference();
				}
			}
		}

		/**
		 * ArrayList.add always returns true, so the assertion holds and the method always returns
		 * true.
		 */
		public boolean add(O object) {
			PbArguments.checkNotNull(object, "object");

			synchronized (isMonitor) {
				checkReleased();

				boolean modified = objects.add(object);
				PbAsserts.assertTrue(modified, "modified");
				References.retain(object);
			}

			return true;
		}

		public void add(int index, O object) {
			PbArguments.checkNotNull(object, "object");

			synchronized (isMonitor) {
				checkReleased();

				// An index outside 0..size makes ArrayList throw before the retain, so no stray
				// reference is taken.
				objects.add(index, object);
				References.retain(object);
			}
		}

		public boolean addAll(ReferenceCountedObjectList<O> list) {
			PbArguments.checkNotNull(list, "list");

			synchronized (isMonitor) {
				checkReleased();

				list.retainReference();
				try {
					boolean modified = objects.addAll(list.objects);
					// Adding an empty source makes addAll return false, so this assertion allows
					// empty input.
					PbAsserts.assertTrue(modified || list.objects.isEmpty(), "modified");

					// Iterating through list's own iterator also takes a reference on list for
					// each step.
					for (O object : list) {
						References.retain(object);
					}
				} finally {
					list.releaseReference();
				}
			}

			return true;
		}

		public boolean addAll(Builder<O> builder) {
			PbArguments.checkNotNull(builder, "builder");

			synchronized (isMonitor) {
				checkReleased();

				builder.retainReference();
				try {
					boolean modified = objects.addAll(builder.objects);
					PbAsserts.assertTrue(modified || builder.objects.isEmpty(), "modified");

					for (O object : builder.objects) {
						References.retain(object);
					}
				} finally {
					builder.releaseReference();
				}
			}

			return true;
		}

		/**
		 * The caller keeps its own references to the elements, and the builder adds one for each
		 * slot it fills.
		 */
		public boolean addAll(Collection<O> objects) {
			PbArguments.checkNotNull(objects, "objects");

			synchronized (isMonitor) {
				checkReleased();

				boolean modified = this.objects.addAll(objects);
				PbAsserts.assertTrue(modified || objects.isEmpty(), "modified");

				for (O object : objects) {
					References.retain(object);
				}
			}

			return true;
		}

		public boolean addAll(int index, ReferenceCountedObjectList<O> list) {
			PbArguments.checkNotNull(list, "list");

			synchronized (isMonitor) {
				checkReleased();

				list.retainReference();
				try {
					boolean modified = objects.addAll(index, list.objects);
					PbAsserts.assertTrue(modified || list.objects.isEmpty(), "modified");

					for (O object : list.objects) {
						References.retain(object);
					}
				} finally {
					list.releaseReference();
				}
			}

			return true;
		}

		public boolean addAll(int index, Builder<O> builder) {
			PbArguments.checkNotNull(builder, "builder");

			synchronized (isMonitor) {
				checkReleased();

				builder.retainReference();
				try {
					boolean modified = objects.addAll(index, builder.objects);
					PbAsserts.assertTrue(modified || builder.objects.isEmpty(), "modified");

					for (O object : builder.objects) {
						References.retain(object);
					}
				} finally {
					builder.releaseReference();
				}
			}

			return true;
		}

		public boolean addAll(int index, Collection<O> objects) {
			PbArguments.checkNotNull(objects, "objects");

			synchronized (isMonitor) {
				checkReleased();

				boolean modified = this.objects.addAll(index, objects);
				PbAsserts.assertTrue(modified || objects.isEmpty(), "modified");

				for (O object : objects) {
					References.retain(object);
				}
			}

			return true;
		}

		public boolean remove(O object) {
			PbArguments.checkNotNull(object, "object");

			synchronized (isMonitor) {
				checkReleased();

				// Only the first occurrence is removed. For [a, b, a], remove(a) leaves [b, a] and
				// cleans up a once.
				boolean modified = objects.remove(object);
				if (modified) {
					References.cleanup(object);
				}

				return modified;
			}
		}

		public void remove(int index) {
			synchronized (isMonitor) {
				checkReleased();

				O removedObject = objects.remove(index);
				PbAsserts.assertNotNull(removedObject, "removedObject");
				References.cleanup(removedObject);
			}
		}

		/**
		 * Nothing is cleaned up here. The builder's reference to the removed element passes to the
		 * caller, who must release it.
		 */
		public O removeAndGet(int index) {
			synchronized (isMonitor) {
				checkReleased();

				O removedObject = objects.remove(index);
				PbAsserts.assertNotNull(removedObject, "removedObject");
				return removedObject;
			}
		}

		public boolean removeAll(ReferenceCountedObjectList<O> list) {
			PbArguments.checkNotNull(list, "list");

			synchronized (isMonitor) {
				checkReleased();

				list.retainReference();
				try {
					boolean modified = false;

					// Each element of the argument removes at most one matching slot. For example,
					// [a, a, b] with removeAll([a]) leaves [a, b], and a is cleaned up once.
					for (O object : list.objects) {
						if (objects.remove(object)) {
							References.cleanup(object);
							modified = true;
						}
					}

					return modified;
				} finally {
					list.releaseReference();
				}
			}
		}

		public boolean removeAll(Builder<O> builder) {
			PbArguments.checkNotNull(builder, "builder");

			synchronized (isMonitor) {
				checkReleased();

				builder.retainReference();
				try {
					boolean modified = false;

					for (O object : builder.objects) {
						if (objects.remove(object)) {
							References.cleanup(object);
							modified = true;
						}
					}

					return modified;
				} finally {
					builder.releaseReference();
				}
			}
		}

		public boolean removeAll(Collection<O> objects) {
			PbArguments.checkNotNull(objects, "objects");

			synchronized (isMonitor) {
				checkReleased();

				boolean modified = false;

				for (O object : objects) {
					if (this.objects.remove(object)) {
						References.cleanup(object);
						modified = true;
					}
				}

				return modified;
			}
		}

		/**
		 * Every slot whose element is absent from list is removed. For example, [a, b, a] with
		 * retainAll([a]) leaves [a, a] and cleans up b once.
		 */
		public boolean retainAll(ReferenceCountedObjectList<O> list) {
			PbArguments.checkNotNull(list, "list");

			synchronized (isMonitor) {
				checkReleased();

				boolean modified = false;

				// Removing through the iterator avoids the ConcurrentModificationException that a
				// direct ArrayList.remove would cause mid-loop.
				for (Iterator<O> it = objects.iterator(); it.hasNext();) {
					O object = it.next();

					// The lookup goes through list's public contains, which takes list's monitor
					// while this builder's monitor is held.
					if (!list.contains(object)) {
						it.remove();
						References.cleanup(object);
						modified = true;
					}
				}

				return modified;
			}
		}

		public boolean retainAll(Builder<O> builder) {
			PbArguments.checkNotNull(builder, "builder");

			synchronized (isMonitor) {
				checkReleased();

				builder.retainReference();
				try {
					boolean modified = false;

					for (Iterator<O> it = objects.iterator(); it.hasNext();) {
						O object = it.next();

						if (!builder.objects.contains(object)) {
							it.remove();
							References.cleanup(object);
							modified = true;
						}
					}

					return modified;
				} finally {
					builder.releaseReference();
				}
			}
		}

		public boolean retainAll(Collection<O> objects) {
			PbArguments.checkNotNull(objects, "objects");

			synchronized (isMonitor) {
				checkReleased();

				boolean modified = false;

				for (Iterator<O> it = this.objects.iterator(); it.hasNext();) {
					O object = it.next();

					if (!objects.contains(object)) {
						it.remove();
						References.cleanup(object);
						modified = true;
					}
				}

				return modified;
			}
		}

		public void clear() {
			synchronized (isMonitor) {
				checkReleased();

				// Every slot is cleaned up before the list is emptied. Clearing first would leave
				// nothing to clean up.
				for (O object : objects) {
					References.cleanup(object);
				}

				objects.clear();
			}
		}

		public O get(int index) {
			synchronized (isMonitor) {
				checkReleased();
				return References.retain(objects.get(index));
			}
		}

		public void set(int index, O object) {
			PbArguments.checkNotNull(object, "object");

			synchronized (isMonitor) {
				checkReleased();

				// An out-of-range index throws here before any retain. Retaining the replacement
				// before cleaning up the old element keeps the count positive when both are the
				// same object.
				O removedObject = objects.set(index, object);
				References.retain(object);
				References.cleanup(removedObject);
			}
		}

		public O setAndGet(int index, O object) {
			PbArguments.checkNotNull(object, "object");

			synchronized (isMonitor) {
				checkReleased();

				O removedObject = objects.set(index, object);
				References.retain(object);
				// The replaced element's reference is not cleaned up. It passes to the caller.
				return removedObject;
			}
		}

		public int indexOf(O object) {
			PbArguments.checkNotNull(object, "object");

			synchronized (isMonitor) {
				checkReleased();
				return objects.indexOf(object);
			}
		}

		public int lastIndexOf(O object) {
			PbArguments.checkNotNull(object, "object");

			synchronized (isMonitor) {
				checkReleased();
				return objects.lastIndexOf(object);
			}
		}

		@Override
		public Iterator<O> iterator() {
			return listIterator();
		}

		public ListIterator<O> listIterator() {
			return listIterator(0);
		}

		/**
		 * The ListIterator can not be used concurrently with other operations. The user is responsible for this.
		 */
		public ListIterator<O> listIterator(int index) {
			synchronized (isMonitor) {
				checkReleased();
				// The iterator works on the live ArrayList, so set, add and remove through it
				// change this builder and keep its counts. Changing the builder any other way
				// makes the ArrayList iterator fail fast with a ConcurrentModificationException.
				return new ObjectListIterator<O>(this, objects, index);
			}
		}

		public Builder<O> reverse() {
			synchronized (isMonitor) {
				checkReleased();

				ArrayList<O> reverseObjects = new ArrayList<O>(objects);
				Collections.reverse(reverseObjects);
				// The reversed copy is copied again by the constructor, which retains each element
				// for the new builder.
				return new Builder<O>(reverseObjects);
			}
		}

		public Builder<O> subList(int fromIndex, int toIndex) {
			synchronized (isMonitor) {
				checkReleased();
				// The subList view is copied by the constructor, so the new builder is independent
				// of this one, and ArrayList checks the bounds.
				return new Builder<O>(objects.subList(fromIndex, toIndex));
			}
		}

		public O[] toArray(O[] a) {
			PbArguments.checkNotNull(a, "a");

			synchronized (isMonitor) {
				checkReleased();

				O[] result = objects.toArray(a);

				for (int i = 0; i < objects.size(); i++) {
					References.retain(result[i]);
				}

				return result;
			}
		}

		public ReferenceCountedObjectList<O> build() {
			synchronized (isMonitor) {
				checkReleased();

				// copyOf retains every element, so the builder and the built list each own
				// references, and the builder stays usable. An empty builder gives a new empty
				// list.
				return ReferenceCountedObjectList.copyOf(objects);
			}
		}

		public ReferenceCountedObjectList<O> buildAndReleaseReference() {
			ReferenceCountedObjectList<O> result = build();

			// The list is built before this builder is released, so the elements keep a reference
			// throughout.
			References.cleanup(this);

			return result;
		}

		@Override
		public int hashCode() {
			synchronized (isMonitor) {
				checkReleased();

				// The hash is not cached because the contents can change. A temporary list is
				// built and released on every call, which makes the hash match that of an equal
				// built list.
				ReferenceCountedObjectList<O> instance = build();
				try {
					return instance.hashCode();
				} finally {
					References.cleanup(instance);
				}
			}
		}

		@Override
		public boolean equals(Object obj) {
			final ReferenceCountedObjectList<O> instance;
			synchronized (isMonitor) {
				checkReleased();

				if (this == obj) {
					return true;
				}

				// Only another Builder can be equal, never a ReferenceCountedObjectList, even one
				// with the same elements.
				if (!(obj instanceof Builder<?>)) {
					return false;
				}

				instance = build();
			}

			// other.build() runs after this builder's monitor is released, so the two builders'
			// monitors are never held at the same time.
			Builder<?> other = (Builder<?>) obj;
			try {
				ReferenceCountedObjectList<?> otherInstance = other.build();
				try {
					// Delegates to list equality, which compares the elements in order with
					// equals.
					return instance.equals(otherInstance);
				} finally {
					References.cleanup(otherInstance);
				}
			} finally {
				References.cleanup(instance);
			}
		}

		@Override
		public String toString() {
			synchronized (isMonitor) {
				checkReleased();

				ReferenceCountedObjectList<O> instance = build();
				try {
					return instance.toString();
				} finally {
					References.cleanup(instance);
				}
			}
		}

		@Override
		protected void onRelease() {
			// Each slot gets one cleanup, matching the retains made by construction and insertion.
			for (O object : objects) {
				References.cleanup(object);
			}
		}

	}

}
