/*
 * Holds an immutable, naturally ordered set of PbBuffer values backed by a Guava
 * ImmutableSortedSet, and offers a mutable TreeSet-based Builder for edits. Every factory and
 * Builder.build turns an empty result into one shared empty instance. store() writes each buffer's
 * own store into an array store in sorted order. restore reads such a store back through the
 * Builder and drops any entry whose PbBuffer.restore throws PbRestorationException. newBuilder and
 * build copy in both directions, so neither side sees later edits of the other.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSortedSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class PbBufferSet implements Iterable<PbBuffer> {
	/**
	 * Shared by every factory path whose result is empty, so empty sets are one object.
	 */
	private static final PbBufferSet EMPTY_INSTANCE = new PbBufferSet(ImmutableSortedSet.<PbBuffer> of());

	public static PbBufferSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static PbBufferSet newInstance(final PbBuffer... buffers) {
		PbArguments.checkNotNull(buffers, "buffers");

		if (buffers.length == 0)
			return getEmptyInstance();

		// ImmutableSortedSet.copyOf sorts the array and merges elements that compare equal, so
		// newInstance(a, b, a) yields two elements; Guava throws NullPointerException on a null
		// element.
		return new PbBufferSet(ImmutableSortedSet.copyOf(buffers));
	}

	public static PbBufferSet copyOf(final Iterable<PbBuffer> buffers) {
		PbArguments.checkNotNull(buffers, "buffers");

		// The emptiness test runs after the copy because a plain Iterable offers no size to check
		// first.
		final ImmutableSortedSet<PbBuffer> immutableSortedSet = ImmutableSortedSet.copyOf(buffers);

		if (immutableSortedSet.isEmpty())
			return getEmptyInstance();

		return new PbBufferSet(immutableSortedSet);
	}

	/**
	 * Java picks this overload over the Iterable one for any Collection argument, including the
	 * ranges from subSet and the TreeSet passed by Builder.build.
	 */
	public static PbBufferSet copyOf(final Collection<PbBuffer> buffers) {
		PbArguments.checkNotNull(buffers, "buffers");

		if (buffers.isEmpty())
			return getEmptyInstance();

		return new PbBufferSet(ImmutableSortedSet.copyOf(buffers));
	}

	public static PbBufferSet restore(final PbStore store) {
		return PbBufferSet.Builder.restore(store).build();
	}

	private final ImmutableSortedSet<PbBuffer> buffers;

	private PbBufferSet(final ImmutableSortedSet<PbBuffer> buffers) {
		PbArguments.checkNotNull(buffers, "buffers");

		this.buffers = buffers;
	}

	public boolean isEmpty() {
		return buffers.isEmpty();
	}

	public int size() {
		return buffers.size();
	}

	public boolean contains(final PbBuffer buffer) {
		return buffers.contains(buffer);
	}

	/**
	 * Scans linearly and compares toString forms case-insensitively, unlike contains, which uses
	 * the natural ordering; an empty set returns false without reading the argument.
	 */
	public boolean containsIgnoreCase(final PbBuffer buffer) {
		for (final PbBuffer element : buffers) {
			if (element.toString().equalsIgnoreCase(buffer.toString()))
				return true;
		}

		return false;
	}

	public boolean containsAll(final PbBufferSet set) {
		PbArguments.checkNotNull(set, "set");

		return buffers.containsAll(set.buffers);
	}

	/**
	 * Every element of the given set needs a case-insensitive match here, and each check is a full
	 * scan, so the cost grows with the product of both sizes.
	 */
	public boolean containsAllIgnoreCase(final PbBufferSet set) {
		PbArguments.checkNotNull(set, "set");

		for (final PbBuffer buffer : set) {
			if (!containsIgnoreCase(buffer))
				return false;
		}

		return true;
	}

	/**
	 * Like SortedSet.first and last, this throws NoSuchElementException on an empty set.
	 */
	public PbBuffer first() {
		return buffers.first();
	}

	public PbBuffer last() {
		return buffers.last();
	}

	@Override
	public Iterator<PbBuffer> iterator() {
		return buffers.iterator();
	}

	/**
	 * The range is half-open: fromElement is included and toElement is not, and an empty range
	 * comes back as the shared empty instance.
	 */
	public PbBufferSet subSet(final PbBuffer fromElement, final PbBuffer toElement) {
		return copyOf(buffers.subSet(fromElement, toElement));
	}

	public PbBuffer[] toArray() {
		return buffers.toArray(new PbBuffer[size()]);
	}

	/**
	 * Buffers are appended in sorted order, so equal sets append the same buffers in the same
	 * order.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		for (final PbBuffer buffer : buffers)
			storeBuilder.appendStore(buffer.store());

		return storeBuilder.build();
	}

	public PbBufferSet.Builder newBuilder() {
		return PbBufferSet.Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		return buffers.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof PbBufferSet))
			return false;

		final PbBufferSet other = (PbBufferSet)obj;

		if (!buffers.equals(other.buffers))
			return false;

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder implements Iterable<PbBuffer> {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final Iterable<? extends PbBuffer> buffers) {
			return new Builder(buffers);
		}

		public static Builder copyOf(final Collection<? extends PbBuffer> buffers) {
			return new Builder(buffers);
		}

		public static Builder copyOf(final PbBufferSet source) {
			return new Builder(source);
		}

		@SuppressWarnings("unused")
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			for (final PbStore bufferStore : store.stores()) {
				final PbBuffer buffer;

				try {
					buffer = PbBuffer.restore(bufferStore);
				} catch (final PbRestorationException e) {
					continue;
				}

				builder.add(buffer);
			}

			return builder;
		}

		private final SortedSet<PbBuffer> buffers;

		private Builder() {
			buffers = new TreeSet<PbBuffer>();
		}

		/**
		 * Checks each element for null before adding it and names its position in the message,
		 * e.g. buffers[2] for the third element; the TreeSet merges duplicates silently.
		 */
		private Builder(final Iterable<? extends PbBuffer> buffers) {
			PbArguments.checkNotNull(buffers, "buffers");

			this.buffers = new TreeSet<PbBuffer>();

			int i = 0;

			for (final PbBuffer buffer : buffers) {
				PbArguments.checkNotNull(buffer, "buffers[" + i + "]");

				this.buffers.add(buffer);

				i++;
			}
		}

		private Builder(final Collection<? extends PbBuffer> buffers) {
			PbArguments.checkNotNull(buffers, "buffers");

			this.buffers = new TreeSet<PbBuffer>(buffers);
		}

		private Builder(final PbBufferSet source) {
			PbArguments.checkNotNull(source, "source");

			buffers = new TreeSet<PbBuffer>(source.buffers);
		}

		public int size() {
			return buffers.size();
		}

		public boolean isEmpty() {
			return buffers.isEmpty();
		}

		public boolean contains(final PbBuffer buffer) {
			PbArguments.checkNotNull(buffer, "buffer");

			return buffers.contains(buffer);
		}

		public boolean containsIgnoreCase(final PbBuffer buffer) {
			for (final PbBuffer element : buffers) {
				if (element.toString().equalsIgnoreCase(buffer.toString()))
					return true;
			}

			return false;
		}

		public boolean containsAll(final PbBufferSet set) {
			PbArguments.checkNotNull(set, "set");

			return buffers.containsAll(set.buffers);
		}

		public boolean containsAllIgnoreCase(final PbBufferSet set) {
			PbArguments.checkNotNull(set, "set");

			for (final PbBuffer buffer : set) {
				if (!containsIgnoreCase(buffer))
					return false;
			}

			return true;
		}

		public boolean add(final PbBuffer buffer) {
			PbArguments.checkNotNull(buffer, "buffer");

			// Returns false when an equal buffer is already present, as TreeSet.add does.
			return buffers.add(buffer);
		}

		public boolean addAll(final PbBufferSet set) {
			PbArguments.checkNotNull(set, "set");

			return buffers.addAll(set.buffers);
		}

		public boolean remove(final PbBuffer buffer) {
			PbArguments.checkNotNull(buffer, "buffer");

			return buffers.remove(buffer);
		}

		public boolean removeAll(final PbBufferSet set) {
			PbArguments.checkNotNull(set, "set");

			return buffers.removeAll(set.buffers);
		}

		public boolean retainAll(final PbBufferSet set) {
			PbArguments.checkNotNull(set, "set");

			return buffers.retainAll(set.buffers);
		}

		public void clear() {
			buffers.clear();
		}

		public PbBuffer first() {
			return buffers.first();
		}

		public PbBuffer last() {
			return buffers.last();
		}

		@Override
		public Iterator<PbBuffer> iterator() {
			return buffers.iterator();
		}

		public PbBuffer[] toArray() {
			return buffers.toArray(new PbBuffer[size()]);
		}

		public PbBufferSet build() {
			// copyOf copies the TreeSet, so the builder stays usable and later edits do not reach
			// the built set.
			return PbBufferSet.copyOf(buffers);
		}

		@Override
		public String toString() {
			// Builds a fresh snapshot on each call to reuse the set's store-based text.
			return build().toString();
		}
	}
}
