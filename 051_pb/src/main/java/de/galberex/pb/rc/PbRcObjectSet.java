/*
 * Reference-counted sets of PbRcObject elements come in two forms: an immutable set backed by an
 * ImmutableSet, and a mutable Builder backed by a HashSet. Each container takes one reference on
 * every element it holds when the element enters and gives it back through PbRcReferences.cleanup
 * when the element leaves or the container is released. Sets and builders convert into each other
 * through newBuilder and build, and each conversion retains the elements again, so both sides own
 * independent references. Every public accessor locks isMonitor and calls checkReleased first, and
 * ObjectIterator holds a reference on its owning container around each step.
 */
package de.galberex.pb.rc;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbModule;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class PbRcObjectSet<O extends PbRcObject> extends PbRcBaseObject implements Iterable<O> {

	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(PbModule.INSTANCE,
			PbRcObjectSet.class);

	/**
	 * Wraps the shared empty ImmutableSet, so the constructor's retain loop has nothing to do.
	 */
	public static <O extends PbRcObject> PbRcObjectSet<O> newEmptyInstance() {
		return new PbRcObjectSet<O>(ImmutableSet.<O> of());
	}

	public static <O extends PbRcObject> PbRcObjectSet<O> copyOf(
			final Set<O> objects) {
		PbArguments.checkNotNull(objects, "objects");
		// An empty input skips the ImmutableSet copy; a non-empty one is copied, so later changes
		// to the caller's set do not reach this instance.
		if (objects.isEmpty()) {
			return newEmptyInstance();
		}
		return new PbRcObjectSet<O>(ImmutableSet.copyOf(objects));
	}

	private final ImmutableSet<O> objects;

	/**
	 * Lazily cached hash code; zero means not yet computed, so a set whose real hash is zero
	 * recomputes it on every call.
	 */
	private int hash;

	private PbRcObjectSet(final ImmutableSet<O> theObjects) {
		super(SORT);

		PbArguments.checkNotNull(theObjects, "objects");
		objects = theObjects;
		// Each element is retained once here and cleaned up once in onRelease, keeping the counts
		// balanced for the set's lifetime.
		if (!theObjects.isEmpty()) {
			for (final O object : theObjects) {
				PbRcReferences.retain(object);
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

	public boolean contains(final O object) {
		synchronized (isMonitor) {
			checkReleased();
			return objects.contains(object);
		}
	}

	public boolean containsAll(final PbRcObjectSet<O> set) {
		PbArguments.checkNotNull(set, "set");
		synchronized (isMonitor) {
			checkReleased();
			// Holds a reference on the argument set while its elements are read, and gives it back
			// in the finally block even if the read throws.
			set.retainReference();
			try {
				return objects.containsAll(set.objects);
			} finally {
				set.releaseReference();
			}
		}
	}

	@Override
	public Iterator<O> iterator() {
		synchronized (isMonitor) {
			checkReleased();
			return new ObjectIterator<O>(this, objects);
		}
	}

	/**
	 * The caller receives one new reference per returned element and must clean each one up. The
	 * loop stops at size, so with a larger array only slots 0..size-1 are retained and the null
	 * slot that Collection.toArray writes after them is never touched.
	 */
	public O[] toArray(final O[] a) {
		PbArguments.checkNotNull(a, "a");
		synchronized (isMonitor) {
			checkReleased();

			final O[] result = objects.toArray(a);
			for (int i = 0; i < objects.size(); i++) {
				PbRcReferences.retain(result[i]);
			}
			return result;
		}
	}

	public Builder<O> newBuilder() {
		synchronized (isMonitor) {
			checkReleased();
			return Builder.copyOf(objects);
		}
	}

	/**
	 * The builder is created before cleanup, because newBuilder calls checkReleased and would fail
	 * on an already released set.
	 */
	public Builder<O> newBuilderAndReleaseReference() {
		final Builder<O> result = newBuilder();
		PbRcReferences.cleanup(this);
		return result;
	}

	@Override
	public int hashCode() {
		synchronized (isMonitor) {
			checkReleased();

			int result = hash;
			// Example: the first call computes objects.hashCode() and stores it; later calls
			// return the stored value without rehashing.
			if (result == 0) {
				result = objects.hashCode();
				hash = result;
			}
			return result;
		}
	}

	@Override
	public boolean equals(final Object obj) {
		synchronized (isMonitor) {
			checkReleased();

			if (this == obj) {
				return true;
			}
			if (!(obj instanceof PbRcObjectSet)) {
				return false;
			}

			final PbRcObjectSet<?> other = (PbRcObjectSet<?>) obj;
			other.retainReference();
			try {
				// Fast rejection: when both hashes are already cached and non-zero, unequal values
				// prove the sets differ without comparing their elements.
				if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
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
		// Gives back the reference taken for each element in the constructor.
		for (final O object : objects) {
			PbRcReferences.cleanup(object);
		}
	}

	public static final class Builder<O extends PbRcObject> extends
			PbRcBaseObject implements Iterable<O> {

		public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(
				PbModule.INSTANCE, Builder.class);

		/**
		 * Starts with an empty HashSet, so nothing is retained until add or addAll is called.
		 */
		public static <O extends PbRcObject> Builder<O> newInstance() {
			return new Builder<O>();
		}

		public static <O extends PbRcObject> Builder<O> copyOf(
				final Collection<O> objects) {
			return new Builder<O>(objects);
		}

		public static <O extends PbRcObject> Builder<O> copyOf(
				final PbRcObjectSet<O> source) {
			return new Builder<O>(source);
		}

		private final HashSet<O> objects;

		private Builder() {
			super(SORT);

			objects = new HashSet<O>();
		}

		private Builder(final Collection<O> theObjects) {
			super(SORT);

			PbArguments.checkNotNull(theObjects, "objects");

			// Copying into a HashSet first drops duplicates, so an element given twice in the
			// collection is retained only once.
			objects = new HashSet<O>(theObjects);
			if (!objects.isEmpty()) {
				for (final O object : objects) {
					PbRcReferences.retain(object);
				}
			}
		}

		private Builder(final PbRcObjectSet<O> source) {
			super(SORT);

			PbArguments.checkNotNull(source, "source");
			source.retainReference();
			try {
				objects = new HashSet<O>(source.objects);
				if (!objects.isEmpty()) {
					for (final O object : objects) {
						PbRcReferences.retain(object);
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

		public boolean contains(final O object) {
			PbArguments.checkNotNull(object, "object");
			synchronized (isMonitor) {
				checkReleased();
				return objects.contains(object);
			}
		}

		public boolean containsAll(final PbRcObjectSet<O> set) {
			PbArguments.checkNotNull(set, "set");
			synchronized (isMonitor) {
				checkReleased();
				set.retainReference();
				try {
					return objects.containsAll(set.objects);
				} finally {
					set.releaseReference();
				}
			}
		}

		public boolean add(final O object) {
			PbArguments.checkNotNull(object, "object");
			synchronized (isMonitor) {
				checkReleased();

				// Retains only when HashSet.add reports a new element, so adding an element that
				// is already present leaves its count unchanged.
				final boolean modified = objects.add(object);
				if (modified) {
					PbRcReferences.retain(object);
				}
				return modified;
			}
		}

		public boolean addAll(final PbRcObjectSet<O> set) {
			PbArguments.checkNotNull(set, "set");
			synchronized (isMonitor) {
				checkReleased();

				set.retainReference();
				try {
					boolean modified = false;
					// Iterates through the set's ObjectIterator, which holds a reference on that
					// set around each step.
					for (final O object : set) {
						if (objects.add(object)) {
							PbRcReferences.retain(object);
							modified = true;
						}
					}
					return modified;
				} finally {
					set.releaseReference();
				}
			}
		}

		public boolean remove(final O object) {
			PbArguments.checkNotNull(object, "object");
			synchronized (isMonitor) {
				checkReleased();

				// Cleans up only when the element was actually present, matching the single retain
				// taken on insertion.
				final boolean modified = objects.remove(object);
				if (modified) {
					PbRcReferences.cleanup(object);
				}
				return modified;
			}
		}

		public boolean removeAll(final PbRcObjectSet<O> set) {
			PbArguments.checkNotNull(set, "set");
			synchronized (isMonitor) {
				checkReleased();

				set.retainReference();
				try {
					boolean modified = false;
					for (final O object : set.objects) {
						if (objects.remove(object)) {
							PbRcReferences.cleanup(object);
							modified = true;
						}
					}
					return modified;
				} finally {
					set.releaseReference();
				}
			}
		}

		public boolean retainAll(final PbRcObjectSet<O> set) {
			PbArguments.checkNotNull(set, "set");
			synchronized (isMonitor) {
				checkReleased();

				boolean modified = false;
				for (final Iterator<O> it = objects.iterator(); it.hasNext();) {
					final O object = it.next();
					// set.contains takes the other set's monitor while this builder's monitor is
					// still held. Elements missing from the argument are removed through the
					// iterator and their references given back.
					if (!set.contains(object)) {
						it.remove();
						PbRcReferences.cleanup(object);
						modified = true;
					}
				}
				return modified;
			}
		}

		public void clear() {
			synchronized (isMonitor) {
				checkReleased();
				// Each element is cleaned up before the HashSet is emptied, so every reference the
				// builder took is given back.
				for (final O object : objects) {
					PbRcReferences.cleanup(object);
				}
				objects.clear();
			}
		}

		@Override
		public Iterator<O> iterator() {
			synchronized (isMonitor) {
				checkReleased();
				return new ObjectIterator<O>(this, objects);
			}
		}

		public O[] toArray(final O[] a) {
			PbArguments.checkNotNull(a, "a");
			synchronized (isMonitor) {
				checkReleased();

				final O[] result = objects.toArray(a);
				for (int i = 0; i < objects.size(); i++) {
					PbRcReferences.retain(result[i]);
				}
				return result;
			}
		}

		/**
		 * The new set retains every element itself, so the builder stays usable and keeps its own
		 * references.
		 */
		public PbRcObjectSet<O> build() {
			synchronized (isMonitor) {
				checkReleased();
				return PbRcObjectSet.copyOf(objects);
			}
		}

		/**
		 * Builds first, then releases the builder, because build calls checkReleased.
		 */
		public PbRcObjectSet<O> buildAndReleaseReference() {
			final PbRcObjectSet<O> result = build();
			PbRcReferences.cleanup(this);
			return result;
		}

		@Override
		public int hashCode() {
			synchronized (isMonitor) {
				checkReleased();
				// Hashes through a temporary immutable set, so a builder and a set with the same
				// elements give the same hash code; the temporary is cleaned up in finally.
				final PbRcObjectSet<O> instance = build();
				try {
					return instance.hashCode();
				} finally {
					PbRcReferences.cleanup(instance);
				}
			}
		}

		@Override
		public boolean equals(final Object obj) {
			final PbRcObjectSet<O> instance;
			synchronized (isMonitor) {
				checkReleased();

				if (this == obj) {
					return true;
				}
				if (!(obj instanceof Builder)) {
					return false;
				}

				// Only this builder's snapshot is taken under its own lock; the other builder's
				// snapshot is taken afterwards under that builder's lock.
				instance = build();
			}
			final Builder<?> other = (Builder<?>) obj;
			try {
				final PbRcObjectSet<?> otherInstance = other.build();
				try {
					return instance.equals(otherInstance);
				} finally {
					PbRcReferences.cleanup(otherInstance);
				}
			} finally {
				PbRcReferences.cleanup(instance);
			}
		}

		@Override
		public String toString() {
			synchronized (isMonitor) {
				checkReleased();
				final PbRcObjectSet<O> instance = build();
				try {
					return instance.toString();
				} finally {
					PbRcReferences.cleanup(instance);
				}
			}
		}

		@Override
		protected void onRelease() {
			for (final O object : objects) {
				PbRcReferences.cleanup(object);
			}
		}
	}

	private static final class ObjectIterator<O extends PbRcObject> implements
			Iterator<O> {

		/**
		 * Owning container (a set or a builder); it is held for the length of each iterator call.
		 */
		private final PbRcObject closure;
		private final Iterator<O> iterator;
		private O lastReturned;

		/**
		 * The delegate iterator is created only once, so changing a builder afterwards makes a
		 * HashSet iterator fail with ConcurrentModificationException on its next step.
		 */
		private ObjectIterator(final PbRcObject aClosure, final Set<O> set) {
			PbArguments.checkNotNull(aClosure, "closure");
			PbArguments.checkNotNull(set, "set");
			closure = aClosure;
			iterator = set.iterator();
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
		public void remove() {
			closure.retainReference();
			try {
				// For a PbRcObjectSet the delegate comes from an ImmutableSet and throws
				// UnsupportedOperationException, so the cleanup below is never reached. For a
				// builder, a successful removal gives back that element's reference.
				iterator.remove();

				PbAsserts.assertNotNull(lastReturned, "lastReturned");
				PbRcReferences.cleanup(lastReturned);
				lastReturned = null;
			} finally {
				closure.releaseReference();
			}
		}
	}
}
