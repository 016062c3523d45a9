/*
 * Wraps an ImmutableList of strings as a read-only list, with a mutable nested Builder for edits.
 * Factories, reverse, subList and Builder.build all funnel through copyOf, which maps any empty
 * input to one shared empty instance. Lists convert to a Store through store(), where each element
 * is keyed by a StoreAddress built from its index and the list size. Builder.restore reads a Store
 * back by adding its values in iteration order. Equality, hashing and text form depend only on the
 * elements and their order.
 */
package de.galberex.base;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class StringList implements Iterable<String> {
	/**
	 * Shared by every empty result of the factories, reverse, subList and build, so empty lists
	 * compare equal and also share identity.
	 */
	private static final StringList EMPTY_INSTANCE = new StringList(ImmutableList.<String> of());

	public static final StringList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Elements are copied into an ImmutableList, which throws NullPointerException on a null
	 * element; later writes to the array do not reach the list.
	 */
	public static final StringList newInstance(final String... strs) {
		Arguments.checkNotNull(strs, "strs");

		if (strs.length == 0) {
			return getEmptyInstance();
		}

		return new StringList(ImmutableList.copyOf(strs));
	}

	public static final StringList copyOf(final List<String> strs) {
		Arguments.checkNotNull(strs, "strs");

		if (strs.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new StringList(ImmutableList.copyOf(strs));
		}
	}

	/**
	 * Element order follows the order in which store.values() yields the values.
	 */
	public static final StringList restore(final Store store) {
		return Builder.restore(store).build();
	}

	/**
	 * Set once in the constructor and never null; every query method delegates to it.
	 */
	private final ImmutableList<String> strs;

	private StringList(final ImmutableList<String> strs) {
		Arguments.checkNotNull(strs, "strs");

		this.strs = strs;
	}

	public boolean isEmpty() {
		return strs.isEmpty();
	}

	public int size() {
		return strs.size();
	}

	public boolean contains(final String str) {
		return strs.contains(str);
	}

	public boolean containsAll(final StringList list) {
		Arguments.checkNotNull(list, "list");
		return strs.containsAll(list.strs);
	}

	public int indexOf(final String str) {
		Arguments.checkNotNull(str, "str");
		return strs.indexOf(str);
	}

	public int lastIndexOf(final String str) {
		Arguments.checkNotNull(str, "str");
		return strs.lastIndexOf(str);
	}

	public String get(final int index) {
		return strs.get(index);
	}

	@Override
	public Iterator<String> iterator() {
		return strs.iterator();
	}

	public ListIterator<String> listIterator() {
		return strs.listIterator();
	}

	public ListIterator<String> listIterator(final int index) {
		return strs.listIterator(index);
	}

	/**
	 * Goes through copyOf, so reversing an empty list returns the shared empty instance.
	 */
	public StringList reverse() {
		return copyOf(strs.reverse());
	}

	/**
	 * fromIndex is inclusive and toIndex exclusive, as in List.subList: subList(1, 3) of [a, b, c,
	 * d] gives [b, c].
	 */
	public StringList subList(final int fromIndex, final int toIndex) {
		return copyOf(strs.subList(fromIndex, toIndex));
	}

	public String[] toArray() {
		return strs.toArray(new String[size()]);
	}

	/**
	 * The size passed to fromIndex is the same for every element, so a three-element list writes
	 * addresses for indices 0, 1 and 2, each with size 3.
	 */
	public Store store() {
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		int index = 0;

		for (final String str : strs) {
			storeBuilder.setValue(StoreAddress.fromIndex(index++, size()), str);
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		// The builder gets its own copy, so editing it never changes this list.
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: both depend only on the elements in order, so [a, b] and [b, a]
		// differ.
		return strs.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof StringList)) {
			return false;
		}
		final StringList other = (StringList) obj;
		if (!strs.equals(other.strs)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Builds a full Store on every call, so the cost grows with the list size.
		return store().toString();
	}

	/**
	 * Mutable, ArrayList-backed list whose build() takes a snapshot; later edits do not affect
	 * lists already built.
	 */
	public static final class Builder implements Iterable<String> {
		public static final Builder newInstance() {
			return new Builder();
		}

		public static final Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static final Builder newInstance(final String... strs) {
			return new Builder(strs);
		}

		public static final Builder copyOf(final Collection<? extends String> strs) {
			return new Builder(strs);
		}

		public static final Builder copyOf(final StringList source) {
			return new Builder(source);
		}

		public static final Builder restore(final Store store) {
			Arguments.checkNotNull(store, "store");

			// Capacity is taken from store.stores().size(), while the elements come from
			// store.values().
			final Builder builder = newInstance(store.stores().size());

			for (final String str : store.values()) {
				builder.add(str);
			}

			return builder;
		}

		/**
		 * Not final because remove(int, int) replaces it; iterators taken before that call keep
		 * walking the old list.
		 */
		private ArrayList<String> strs;

		private Builder() {
			strs = new ArrayList<>();
		}

		private Builder(final int initialCapacity) {
			strs = new ArrayList<>(initialCapacity);
		}

		/**
		 * Null array elements are not checked here; they surface only when build copies into an
		 * ImmutableList.
		 */
		private Builder(final String[] strs) {
			Arguments.checkNotNull(strs, "strs");

			this.strs = new ArrayList<>(strs.length);

			for (int i = 0; i < strs.length; i++) {
				this.strs.add(strs[i]);
			}
		}

		private Builder(final Collection<? extends String> strs) {
			Arguments.checkNotNull(strs, "strs");

			this.strs = new ArrayList<>(strs);
		}

		private Builder(final StringList source) {
			Arguments.checkNotNull(source, "source");

			this.strs = new ArrayList<>(source.strs);
		}

		public int size() {
			return strs.size();
		}

		public boolean isEmpty() {
			return strs.isEmpty();
		}

		public boolean contains(final String str) {
			Arguments.checkNotNull(str, "str");
			return strs.contains(str);
		}

		public boolean containsAll(final StringList list) {
			Arguments.checkNotNull(list, "list");
			return strs.containsAll(list.strs);
		}

		public boolean add(final String str) {
			Arguments.checkNotNull(str, "str");
			return strs.add(str);
		}

		public void add(final int index, final String str) {
			Arguments.checkNotNull(str, "str");
			strs.add(index, str);
		}

		public boolean addAll(final StringList list) {
			Arguments.checkNotNull(list, "list");
			return strs.addAll(list.strs);
		}

		public boolean addAll(final int index, final StringList list) {
			Arguments.checkNotNull(list, "list");
			return strs.addAll(index, list.strs);
		}

		public boolean remove(final String str) {
			Arguments.checkNotNull(str, "str");
			return strs.remove(str);
		}

		public String remove(final int index) {
			return strs.remove(index);
		}

		public boolean removeAll(final StringList list) {
			Arguments.checkNotNull(list, "list");
			return strs.removeAll(list.strs);
		}

		public boolean retainAll(final StringList list) {
			Arguments.checkNotNull(list, "list");
			return strs.retainAll(list.strs);
		}

		public void clear() {
			strs.clear();
		}

		/**
		 * Removes the elements with indices satisfying fromIndex <= index < toIndex. If fromIndex ==
		 * toIndex, does nothing.
		 *
		 * @precondition <code>0 <= fromIndex <= toIndex <= strs.size()</code>
		 *
		 * @postcondition Removes all elements for which
		 *                <code>fromIndex <= index < toIndex</code>, i.e. it removes
		 *                <code>toIndex - fromIndex</code> elements. If <code>fromIndex == toIndex</code>, does
		 *                nothing.
		 */
		public void remove(final int fromIndex, final int toIndex) {
			// The bounds are checked before anything is copied, so a failing call leaves the
			// builder unchanged.
			Indices.checkFromToIndices(fromIndex, "fromIndex", toIndex, "toIndex", strs.size(), "strs.size()");

			// Keeps the prefix before fromIndex and the tail from toIndex on: with size 5,
			// fromIndex 1 and toIndex 3 the new size is 1 + (5 - 3) = 3, keeping indices 0, 3 and
			// 4.
			final int newSize = fromIndex + (strs.size() - toIndex);
			final ArrayList<String> newStrs = new ArrayList<>(newSize);

			for (int i = 0; i < fromIndex; i++) {
				newStrs.add(strs.get(i));
			}

			for (int i = toIndex; i < strs.size(); i++) {
				newStrs.add(strs.get(i));
			}

			strs = newStrs;
		}

		public String get(final int index) {
			return strs.get(index);
		}

		public String set(final int index, final String str) {
			Arguments.checkNotNull(str, "str");
			return strs.set(index, str);
		}

		public int indexOf(final String str) {
			Arguments.checkNotNull(str, "str");
			return strs.indexOf(str);
		}

		public int lastIndexOf(final String str) {
			Arguments.checkNotNull(str, "str");
			return strs.lastIndexOf(str);
		}

		@Override
		public Iterator<String> iterator() {
			return strs.iterator();
		}

		public ListIterator<String> listIterator() {
			return strs.listIterator();
		}

		public ListIterator<String> listIterator(final int index) {
			return strs.listIterator(index);
		}

		public Builder subList(final int fromIndex, final int toIndex) {
			// The range is copied into a new builder, so edits to either builder stay separate.
			return new Builder(strs.subList(fromIndex, toIndex));
		}

		public String[] toArray() {
			return strs.toArray(new String[size()]);
		}

		public StringList build() {
			// Each call makes a fresh StringList; an empty builder yields the shared empty
			// instance.
			return StringList.copyOf(strs);
		}

		public Store store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// hashCode, equals and toString all build a StringList first, so equal builders hash
			// alike, and each call costs time linear in the size.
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

			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
