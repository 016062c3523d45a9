/*
 * Holds an immutable, ordered sequence of PbIntUnsigned values, duplicates allowed, plus a mutable
 * Builder for composing one. The list wraps a Guava ImmutableList, while the Builder wraps its own
 * ArrayList. build() copies the Builder's contents into a new list through copyOf, which returns
 * one shared instance when there are no elements. store() writes the values as an array PbStore,
 * and restore() rebuilds a list from one through Builder.restore. Queries and iteration on the
 * list delegate to the ImmutableList; newBuilder() and Builder.copyOf start an editable copy of an
 * existing list.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class PbIntUnsignedList implements Iterable<PbIntUnsigned> {


	/**
	 * Returned by every empty copyOf call, so empty results of copyOf, build, reverse and subList
	 * are all this one instance.
	 */
	private static final PbIntUnsignedList EMPTY_INSTANCE = new PbIntUnsignedList(ImmutableList.of());

	public static PbIntUnsignedList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Copies the elements into an ImmutableList, so later changes to the caller's list don't show
	 * here; Guava's copy throws NullPointerException on a null element.
	 */
	public static PbIntUnsignedList copyOf(final List<PbIntUnsigned> counts) {
		PbArguments.checkNotNull(counts, "counts");
		if (counts.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new PbIntUnsignedList(ImmutableList.copyOf(counts));
		}
	}

	public static PbIntUnsignedList restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Never changed after construction; reverse and subList produce new instances instead.
	 */
	private final ImmutableList<PbIntUnsigned> counts;

	private PbIntUnsignedList(final ImmutableList<PbIntUnsigned> counts) {
		PbArguments.checkNotNull(counts, "counts");
		this.counts = counts;
	}

	public boolean isEmpty() {
		return counts.isEmpty();
	}

	public int size() {
		return counts.size();
	}

	/**
	 * Unlike indexOf, null isn't checked here; ImmutableList.contains simply returns false for it.
	 */
	public boolean contains(final PbIntUnsigned count) {
		return counts.contains(count);
	}

	public boolean containsAll(final PbIntUnsignedList list) {
		PbArguments.checkNotNull(list, "list");
		return counts.containsAll(list.counts);
	}

	public int indexOf(final PbIntUnsigned count) {
		PbArguments.checkNotNull(count, "count");
		return counts.indexOf(count);
	}

	public int lastIndexOf(final PbIntUnsigned count) {
		PbArguments.checkNotNull(count, "count");
		return counts.lastIndexOf(count);
	}

	public PbIntUnsigned get(final int index) {
		return counts.get(index);
	}

	@Override
	public Iterator<PbIntUnsigned> iterator() {
		return counts.iterator();
	}

	public ListIterator<PbIntUnsigned> listIterator() {
		return counts.listIterator();
	}

	public ListIterator<PbIntUnsigned> listIterator(final int index) {
		return counts.listIterator(index);
	}

	/**
	 * counts.reverse() is only a view; copyOf turns it into a separate ImmutableList.
	 */
	public PbIntUnsignedList reverse() {
		return copyOf(counts.reverse());
	}

	/**
	 * fromIndex is inclusive and toIndex exclusive, so (1, 3) on [a, b, c, d] gives [b, c]; the
	 * result is a copy, not a view.
	 */
	public PbIntUnsignedList subList(final int fromIndex, final int toIndex) {
		return copyOf(counts.subList(fromIndex, toIndex));
	}

	public PbIntUnsigned[] toArray() {
		return counts.toArray(new PbIntUnsigned[size()]);
	}

	/**
	 * Writes each count's intValue, widened to long, as one array entry in list order; restore
	 * reads entries back with getValueInt and PbIntUnsigned.fromInt.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (final PbIntUnsigned count : counts) {
			storeBuilder.appendLong(count.intValue());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}


	/**
	 * Lazily cached hashCode, where 0 means not yet computed, so a list whose real hash is 0
	 * recomputes it on each call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			result = counts.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbIntUnsignedList)) {
			return false;
		}
		final PbIntUnsignedList other = (PbIntUnsignedList) obj;
		// If both hashes are already cached and differ, the lists can't be equal, so the element
		// comparison is skipped; a 0 on either side forces the full comparison.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!counts.equals(other.counts)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Builds a full PbStore on every call, so the text matches what store() would persist.
		return store().toString();
	}


	/**
	 * Mutable companion whose build() takes a snapshot, so changing the builder afterwards leaves
	 * lists it already built unchanged.
	 */
	public static final class Builder {


		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(final Collection<? extends PbIntUnsigned> counts) {
			return new Builder(counts);
		}

		public static Builder copyOf(final PbIntUnsignedList source) {
			return new Builder(source);
		}

		/**
		 * Presizes to store.length() and reads each entry with getValueInt; an entry for which
		 * PbIntUnsigned.fromInt gives an empty optional is dropped without error, so the result
		 * can be shorter than the store.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance(store.length());
			for (final PbStoreEntry countEntry : store) {
				final PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(countEntry.getValueInt());
				if (count.isPresent()) {
					builder.add(count.get());
				}
			}
			return builder;
		}

		/**
		 * Every constructor fills a new ArrayList, so a builder never shares storage with the
		 * collection, list or builder it started from.
		 */
		private final List<PbIntUnsigned> counts;

		private Builder() {
			this.counts = new ArrayList<>();
		}

		private Builder(final int initialCapacity) {
			this.counts = new ArrayList<>(initialCapacity);
		}

		private Builder(final Collection<? extends PbIntUnsigned> counts) {
			PbArguments.checkNotNull(counts, "counts");
			this.counts = new ArrayList<>(counts);
		}

		private Builder(final PbIntUnsignedList source) {
			PbArguments.checkNotNull(source, "source");
			this.counts = new ArrayList<>(source.counts);
		}

		public int size() {
			return counts.size();
		}

		public boolean isEmpty() {
			return counts.isEmpty();
		}

		public boolean contains(final PbIntUnsigned count) {
			PbArguments.checkNotNull(count, "count");
			return counts.contains(count);
		}

		public boolean containsAll(final PbIntUnsignedList list) {
			PbArguments.checkNotNull(list, "list");
			return this.counts.containsAll(list.counts);
		}

		public boolean add(final PbIntUnsigned count) {
			PbArguments.checkNotNull(count, "count");
			return counts.add(count);
		}

		/**
		 * Inserts before the element now at index; index may equal size() to append, as List.add
		 * allows.
		 */
		public void add(final int index, final PbIntUnsigned count) {
			PbArguments.checkNotNull(count, "count");
			counts.add(index, count);
		}

		public boolean addAll(final PbIntUnsignedList list) {
			PbArguments.checkNotNull(list, "list");
			return counts.addAll(list.counts);
		}

		public boolean addAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return counts.addAll(builder.counts);
		}

		/**
		 * Elements inside the collection aren't checked; a null among them is accepted here but
		 * makes build() throw, because ImmutableList.copyOf rejects nulls.
		 */
		public boolean addAll(final Collection<PbIntUnsigned> counts) {
			PbArguments.checkNotNull(counts, "counts");
			return this.counts.addAll(counts);
		}

		public boolean addAll(final int index, final PbIntUnsignedList list) {
			PbArguments.checkNotNull(list, "list");
			return counts.addAll(index, list.counts);
		}

		public boolean addAll(final int index, final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return counts.addAll(index, builder.counts);
		}

		public boolean addAll(final int index, final Collection<PbIntUnsigned> counts) {
			PbArguments.checkNotNull(counts, "counts");
			return this.counts.addAll(index, counts);
		}

		/**
		 * Removes only the first equal element, whereas remove(int) below removes by position; a
		 * PbIntUnsigned argument selects this overload.
		 */
		public boolean remove(final PbIntUnsigned count) {
			PbArguments.checkNotNull(count, "count");
			return counts.remove(count);
		}

		public PbIntUnsigned remove(final int index) {
			return counts.remove(index);
		}

		/**
		 * Removes every occurrence of each element found in list, not one per match.
		 */
		public boolean removeAll(final PbIntUnsignedList list) {
			PbArguments.checkNotNull(list, "list");
			return counts.removeAll(list.counts);
		}

		public boolean removeAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return counts.removeAll(builder.counts);
		}

		public boolean removeAll(final Collection<PbIntUnsigned> counts) {
			PbArguments.checkNotNull(counts, "counts");
			return this.counts.removeAll(counts);
		}

		/**
		 * Keeps only elements that also occur in list, duplicates included.
		 */
		public boolean retainAll(final PbIntUnsignedList list) {
			PbArguments.checkNotNull(list, "list");
			return counts.retainAll(list.counts);
		}

		public boolean retainAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return counts.retainAll(builder.counts);
		}

		public boolean retainAll(final Collection<PbIntUnsigned> counts) {
			PbArguments.checkNotNull(counts, "counts");
			return this.counts.retainAll(counts);
		}

		public void clear() {
			counts.clear();
		}

		public PbIntUnsigned get(final int index) {
			return counts.get(index);
		}

		public PbIntUnsigned set(final int index, final PbIntUnsigned count) {
			PbArguments.checkNotNull(count, "count");
			return counts.set(index, count);
		}

		public int indexOf(final PbIntUnsigned count) {
			PbArguments.checkNotNull(count, "count");
			return counts.indexOf(count);
		}

		public int lastIndexOf(final PbIntUnsigned count) {
			PbArguments.checkNotNull(count, "count");
			return counts.lastIndexOf(count);
		}

		public Iterator<PbIntUnsigned> iterator() {
			return counts.iterator();
		}

		public ListIterator<PbIntUnsigned> listIterator() {
			return counts.listIterator();
		}

		public ListIterator<PbIntUnsigned> listIterator(final int index) {
			return counts.listIterator(index);
		}

		/**
		 * Unlike List.subList, the returned builder holds a copy, so changing it leaves this
		 * builder unchanged.
		 */
		public Builder subList(final int fromIndex, final int toIndex) {
			return new Builder(counts.subList(fromIndex, toIndex));
		}

		public PbIntUnsigned[] toArray() {
			return counts.toArray(new PbIntUnsigned[size()]);
		}

		/**
		 * Each call copies the current contents, so calling it again after further changes yields
		 * a new, separate list.
		 */
		public PbIntUnsignedList build() {
			return PbIntUnsignedList.copyOf(this.counts);
		}

		public PbStore store() {
			return build().store();
		}



		/**
		 * Builds a list per call, so hashCode and equals each cost a full copy and change as the
		 * builder is mutated; a builder kept as a hash key must not be changed.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Two builders are equal when their current contents match element by element in
			// order.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}


	}

}
