/*
 * Implements immutable sets of reference-counted objects together with a mutable builder, and both
 * are themselves reference counted. The set holds a reference to each element of its Guava
 * ImmutableSet, and the builder holds references to its map keys; add, remove, clear and release
 * keep these counts matched. Subclasses supply the conversions between set and builder through
 * abstract copy methods, which newBuilder and build call under the monitor. Operations on two
 * objects check the other object for release after reading it. A shared iterator ties each
 * traversal step to the owner's monitor and release state.
 */
package de.galberex.pb.rc;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.MapUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

/**
 * Unmodifiable set of reference counted objects. A reference of each object is retained on construction and released
 * when the set is released.
 */
public abstract class PbRcBaseObjectSet<O extends PbRcObject, B extends PbRcBaseObjectSet.Builder<O, S, B>, S extends PbRcBaseObjectSet<O, B, S>>
		extends BaseReferenceCountedObject
		implements Iterable<O> {
	protected final ImmutableSet<O> objects;
	/**
	 * Cached hash code, where 0 means not yet computed, so a set whose real hash is 0 recomputes
	 * it on every call.
	 */
	protected int hash;

	protected PbRcBaseObjectSet(ReferenceCountedObjectSort sort, ImmutableSet<O> objects) {
		super(sort);

		PbArguments.checkNotNull(objects, "objects");

		// The given set is stored as is, and each element is retained once, which onRelease later
		// balances.
		this.objects= objects;

		if (!objects.isEmpty()) {
			for (O object: objects) {
				References.retain(object);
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

	public final boolean contains(O object) {
		synchronized (isMonitor) {
			checkReleased();

			return objects.contains(object);
		}
	}

	public final boolean containsAll(S set) {
		PbArguments.checkNotNull(set, "set");

		try {
			synchronized (isMonitor) {
				checkReleased();

				return objects.containsAll(set.objects);
			}
		}
		finally {
			// After the comparison, this takes the argument's monitor and fails if that set was
			// released, even when the comparison itself threw.
			synchronized (set.isMonitor) {
				set.checkReleased();
			}
		}
	}

	@Override
	public final Iterator<O> iterator() {
		synchronized (isMonitor) {
			checkReleased();

			// The iterator hands out elements without retaining them, so callers borrow the set's
			// references while the set is alive.
			return new ObjectIterator<>(this, objects);
		}
	}

	public final O [] toArray(O [] a) {
		PbArguments.checkNotNull(a, "a");

		synchronized (isMonitor) {
			checkReleased();

			O [] result= objects.toArray(a);

			for (int i= 0; i < objects.size(); i++) {
				// Each copied element is retained, so the caller owns one reference per slot up to
				// size(); slots beyond that are not retained.
				References.retain(result[i]);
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

	public final B newBuilderAndReleaseReference() {
		// The builder is created first, while this set still holds its elements, and only then is
		// the caller's reference to this set released.
		B result= newBuilder();

		References.cleanup(this);

		return result;
	}

	@Override
	public final int hashCode() {
		synchronized (isMonitor) {
			checkReleased();

			int result= hash;

			// For example, an empty set hashes to 0, so it recomputes its hash and never stores
			// it.
			if (result == 0) {
				result= objects.hashCode();

				hash= result;
			}

			return result;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final boolean equals(Object obj) {
		PbRcBaseObjectSet other= null;

		try {
			synchronized (isMonitor) {
				checkReleased();

				if (this == obj) {
					return true;
				}
				else if (!(obj instanceof PbRcBaseObjectSet)) {
					return false;
				}
				else {
					other= (PbRcBaseObjectSet)obj;

					// Different cached hashes prove inequality without comparing elements; if
					// either hash is still 0, the element sets decide. Sets of any subclass
					// compare equal when their elements match.
					if ((hash == 0 || other.hash == 0 || hash == other.hash) && objects.equals(other.objects)) {
						return true;
					}
					else {
						return false;
					}
				}
			}
		}
		finally {
			// The other set is checked for release only when obj was cast, that is, when it was a
			// different set.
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

	@Override
	protected final void onRelease() {
		for (O object: objects) {
			// This balances the retain done in the constructor.
			References.cleanup(object);
		}
	}

	protected abstract S copyOfImpl(ImmutableSet<O> objects);

	protected abstract B copyToBuilderImpl(ImmutableSet<O> objects);

	public static abstract class Builder<O extends PbRcObject, S extends PbRcBaseObjectSet<O, B, S>, B extends Builder<O, S, B>>
			extends BaseReferenceCountedObject
			implements Iterable<O> {
		/**
		 * Each element maps to itself, so remove returns the exact stored instance, and that
		 * instance's reference is the one released.
		 */
		protected final HashMap<O, O> objects;

		protected Builder(ReferenceCountedObjectSort sort) {
			super(sort);

			this.objects= new HashMap<>();
		}

		protected Builder(ReferenceCountedObjectSort sort, Collection<O> objects) {
			super(sort);

			PbArguments.checkNotNull(objects, "objects");

			this.objects= new HashMap<>(MapUtils.initialCapacityFromEntryCount(objects.size()));

			if (!objects.isEmpty()) {
				for (O object: objects) {
					this.objects.put(object, object);

					References.retain(object);
				}
			}
		}

		protected Builder(ReferenceCountedObjectSort sort, S source) {
			super(sort);

			PbArguments.checkNotNull(source, "source");

			// The source's monitor is held while copying, so the elements are retained before the
			// source could be released.
			synchronized (source.isMonitor) {
				source.checkReleased();

				this.objects= new HashMap<>(MapUtils.initialCapacityFromEntryCount(source.objects.size()));

				if (!source.objects.isEmpty()) {
					for (O object: source.objects) {
						this.objects.put(object, object);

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

		public final boolean isEmpty() {
			synchronized (isMonitor) {
				checkReleased();

				return objects.isEmpty();
			}
		}

		public final boolean contains(O object) {
			PbArguments.checkNotNull(object, "object");

			synchronized (isMonitor) {
				checkReleased();

				return objects.containsKey(object);
			}
		}

		public final boolean containsAll(S set) {
			PbArguments.checkNotNull(set, "set");

			try {
				synchronized (isMonitor) {
					checkReleased();

					return objects.keySet().containsAll(set.objects);
				}
			}
			finally {
				synchronized (set.isMonitor) {
					set.checkReleased();
				}
			}
		}

		public final boolean add(O object) {
			PbArguments.checkNotNull(object, "object");

			synchronized (isMonitor) {
				checkReleased();

				// An equal element already present is replaced by the new instance. The new one is
				// retained before the old one is cleaned up, so re-adding the same instance goes
				// from count 1 to 2 and back to 1, never reaching 0. The result is true only for
				// an element that was absent.
				O removedObject= objects.remove(object);
				objects.put(object, object);

				References.retain(object);

				if (removedObject != null) {
					References.cleanup(removedObject);

					return false;
				}
				else {
					return true;
				}
			}
		}

		public final boolean addAll(S set) {
			PbArguments.checkNotNull(set, "set");

			try {
				synchronized (isMonitor) {
					checkReleased();

					boolean modified= false;

					for (O object: set.objects) {
						// This uses the same replace-then-retain order as add; modified becomes
						// true once any element was absent before.
						O removedObject= objects.remove(object);
						objects.put(object, object);

						References.retain(object);

						if (removedObject != null) {
							References.cleanup(removedObject);
						}
						else {
							modified= true;
						}
					}

					return modified;
				}
			}
			finally {
				synchronized (set.isMonitor) {
					set.checkReleased();
				}
			}
		}

		public final boolean remove(O object) {
			PbArguments.checkNotNull(object, "object");

			synchronized (isMonitor) {
				checkReleased();

				O removedObject= objects.remove(object);

				if (removedObject != null) {
					References.cleanup(removedObject);

					return true;
				}
				else {
					return false;
				}
			}
		}

		public final boolean removeAll(S set) {
			PbArguments.checkNotNull(set, "set");

			try {
				synchronized (isMonitor) {
					checkReleased();

					boolean modified= false;

					for (O object: set.objects) {
						O removedObject= objects.remove(object);

						if (removedObject != null) {
							References.cleanup(removedObject);

							modified= true;
						}
					}

					return modified;
				}
			}
			finally {
				synchronized (set.isMonitor) {
					set.checkReleased();
				}
			}
		}

		public final boolean retainAll(S set) {
			PbArguments.checkNotNull(set, "set");

			try {
				synchronized (isMonitor) {
					checkReleased();

					boolean modified= false;

					Iterator<O> it= objects.keySet().iterator();

					while (it.hasNext()) {
						O object= it.next();

						if (!set.objects.contains(object)) {
							// Removing through the key-set iterator keeps the map consistent
							// during the loop, and the removed element's reference is released
							// right after.
							it.remove();

							References.cleanup(object);

							modified= true;
						}
					}

					return modified;
				}
			}
			finally {
				synchronized (set.isMonitor) {
					set.checkReleased();
				}
			}
		}

		public final void clear() {
			synchronized (isMonitor) {
				checkReleased();

				// References are released before the map is emptied, while the keys are still
				// reachable.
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

				return new ObjectIterator<>(this, objects.keySet());
			}
		}

		public final O [] toArray(O [] a) {
			PbArguments.checkNotNull(a, "a");

			synchronized (isMonitor) {
				checkReleased();

				O [] result= objects.keySet().toArray(a);

				for (int i= 0; i < objects.size(); i++) {
					References.retain(result[i]);
				}

				return result;
			}
		}

		public final S build() {
			synchronized (isMonitor) {
				checkReleased();

				// Building neither empties nor releases this builder, so it can be used again
				// after build.
				return copyToSetImpl(objects.keySet());
			}
		}

		public final S buildAndReleaseReference() {
			// The set is built before the builder's reference is released, so the elements are
			// still held while they are copied.
			S result= build();

			References.cleanup(this);

			return result;
		}

		@Override
		public final int hashCode() {
			// Hash, equality and text come from a temporary built set, which is released in
			// finally even if the call throws, so a builder hashes like the set it builds.
			S instance= build();

			try {
				return instance.hashCode();
			}
			finally {
				References.cleanup(instance);
			}
		}

		@SuppressWarnings("rawtypes")
		@Override
		public final boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			else if (!(obj instanceof Builder)) {
				return false;
			}
			else {
				Builder other= (Builder)obj;

				S instance= build();

				try {
					// Both temporary sets are released in nested finally blocks, inner first.
					PbRcBaseObjectSet otherInstance= other.build();

					try {
						return instance.equals(otherInstance);
					}
					finally {
						References.cleanup(otherInstance);
					}
				}
				finally {
					References.cleanup(instance);
				}
			}
		}

		@Override
		public final String toString() {
			S instance= build();

			try {
				return instance.toString();
			}
			finally {
				References.cleanup(instance);
			}
		}

		@Override
		protected final void onRelease() {
			for (O object: objects.keySet()) {
				References.cleanup(object);
			}

			// Emptying the map after the releases leaves the builder without any element it no
			// longer holds a reference to.
			objects.clear();
		}

		protected abstract B copyOfImpl(Set<O> objects);

		protected abstract S copyToSetImpl(Set<O> objects);
	}

	/**
	 * Shared by set and builder: the owner supplies the monitor and the release check for every
	 * step, because the wrapped iterator reads the owner's collection directly.
	 */
	private final static class ObjectIterator<O extends PbRcObject>
			implements Iterator<O> {
		private final BaseReferenceCountedObject closure;

		private final Iterator<O> iterator;

		private O lastReturned;

		private ObjectIterator(BaseReferenceCountedObject closure, Set<O> set) {
			PbArguments.checkNotNull(closure, "closure");
			PbArguments.checkNotNull(set, "set");

			this.closure= closure;
			this.iterator= set.iterator();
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

				lastReturned= iterator.next();

				return lastReturned;
			}
		}

		@Override
		public void remove() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();

				// Removing through the underlying iterator first means that a failure there, such
				// as from an immutable set's iterator, leaves the reference untouched; only after
				// that is the removed element's reference released.
				iterator.remove();

				PbAsserts.assertNotNull(lastReturned, "lastReturned");

				References.cleanup(lastReturned);

				lastReturned= null;
			}
		}
	}
}
