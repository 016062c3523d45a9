/*
 * Immutable sorted set of non-null strings, paired with a mutable Builder for changes. StringSet
 * wraps a Guava ImmutableSortedSet in natural string order, and Builder holds its own TreeSet. The
 * combining factories copy a set into a Builder, add to it and call build, which snapshots the
 * TreeSet into a new StringSet. Every empty result from the factories is the one shared empty
 * instance. store and restore convert to and from a Store keyed by element position.
 */
package de.galberex.base;

import com.google.common.collect.ImmutableSortedSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class StringSet implements Iterable<String> {

	private static final StringSet EMPTY_INSTANCE = new StringSet(ImmutableSortedSet.of());

	public static StringSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Duplicates collapse and elements sort naturally, so newInstance("b", "a", "b") holds ["a",
	 * "b"]; a null element makes ImmutableSortedSet.copyOf throw.
	 */
	public static StringSet newInstance(final String... strs) {
		Arguments.checkNotNull(strs, "strs");
		if (strs.length == 0) {
			return getEmptyInstance();
		}
		return new StringSet(ImmutableSortedSet.copyOf(strs));
	}

	/**
	 * Union of strSet and strs; with no strs it still rebuilds strSet's contents through a
	 * Builder.
	 */
	public static StringSet copyOf(final StringSet strSet, final String... strs) {
		Arguments.checkNotNull(strs, "strs");
		if (strs.length == 0) {
			return strSet.newBuilder().build();
		}
		final Builder builder = strSet.newBuilder();
		builder.addAll(new StringSet(ImmutableSortedSet.copyOf(strs)));
		return builder.build();
	}

	public static StringSet copyOf(final StringSet strSet, final StringSet strSet2) {
		Arguments.checkNotNull(strSet, "strSet");
		Arguments.checkNotNull(strSet2, "strSet2");
		final Builder builder = strSet.newBuilder();
		builder.addAll(strSet2);
		return builder.build();
	}

	/**
	 * The copy is made first because a plain Iterable has no size to test for emptiness
	 * beforehand.
	 */
	public static StringSet copyOf(final Iterable<String> strs) {
		Arguments.checkNotNull(strs, "strs");
		final ImmutableSortedSet<String> immutableSortedSet = ImmutableSortedSet.copyOf(strs);
		if (immutableSortedSet.isEmpty()) {
			return getEmptyInstance();
		}
		return new StringSet(immutableSortedSet);
	}

	public static StringSet copyOf(final Collection<String> strs) {
		Arguments.checkNotNull(strs, "strs");
		if (strs.isEmpty()) {
			return getEmptyInstance();
		}
		return new StringSet(ImmutableSortedSet.copyOf(strs));
	}

	public static StringSet restore(final Store store) {
		return Builder.restore(store).build();
	}

	private final ImmutableSortedSet<String> strs;

	private StringSet(final ImmutableSortedSet<String> strs) {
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

	/**
	 * A linear scan, because the set is ordered case-sensitively: "ABC" and "abc" sort apart, so
	 * an ordered lookup cannot find case variants. A null str matches nothing, since
	 * equalsIgnoreCase returns false for null.
	 */
	public boolean containsIgnoreCase(final String str) {
		for (final String element : strs) {
			if (element.equalsIgnoreCase(str)) {
				return true;
			}
		}
		return false;
	}

	public boolean containsAll(final StringSet set) {
		Arguments.checkNotNull(set, "set");
		return strs.containsAll(set.strs);
	}

	/**
	 * Every element of set must match some element here ignoring case, so an empty set gives true;
	 * the cost is the size of set times the size of this one.
	 */
	public boolean containsAllIgnoreCase(final StringSet set) {
		Arguments.checkNotNull(set, "set");
		for (final String str : set) {
			if (!containsIgnoreCase(str)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Throws NoSuchElementException on an empty set, as last does.
	 */
	public String first() {
		return strs.first();
	}

	public String last() {
		return strs.last();
	}

	@Override
	public Iterator<String> iterator() {
		return strs.iterator();
	}

	/**
	 * fromElement is included and toElement is excluded, so {"a","b","c"}.subSet("a","c") gives
	 * {"a","b"}; the view is copied into a StringSet of its own.
	 */
	public StringSet subSet(final String fromElement, final String toElement) {
		return copyOf(strs.subSet(fromElement, toElement));
	}

	public String[] toArray() {
		return strs.toArray(new String[size()]);
	}

	/**
	 * Each string goes under an address built from its sorted position and the total size, so
	 * {"x","y"} uses fromIndex(0, 2) and fromIndex(1, 2). restore reads only the values and
	 * re-sorts them, so it does not depend on these addresses.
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
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		return strs.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof StringSet)) {
			return false;
		}
		final StringSet other = (StringSet) obj;
		if (!strs.equals(other.strs)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Builds on a private TreeSet, so later changes never reach a StringSet that was already
	 * built.
	 */
	public static final class Builder implements Iterable<String> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(final String... strs) {
			final SortedSet<String> set = new TreeSet<>();
			for (final String str : strs) {
				set.add(str);
			}
			return new Builder(set);
		}

		public static Builder copyOf(final Iterable<? extends String> strs) {
			return new Builder(strs);
		}

		public static Builder copyOf(final Collection<? extends String> strs) {
			return new Builder(strs);
		}

		public static Builder copyOf(final StringSet source) {
			return new Builder(source);
		}

		public static Builder restore(final Store store) {
			Arguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			for (final String str : store.values()) {
				builder.add(str);
			}
			return builder;
		}

		private final SortedSet<String> strs;

		private Builder() {
			strs = new TreeSet<>();
		}

		/**
		 * A null element fails with its position in the name, so a null third element reports
		 * "strs[2]".
		 */
		private Builder(final Iterable<? extends String> strs) {
			Arguments.checkNotNull(strs, "strs");
			this.strs = new TreeSet<>();
			int i = 0;
			for (final String str : strs) {
				Arguments.checkNotNull(str, "strs[" + i + "]");
				this.strs.add(str);
				i++;
			}
		}

		private Builder(final Collection<? extends String> strs) {
			Arguments.checkNotNull(strs, "strs");
			this.strs = new TreeSet<>(strs);
		}

		private Builder(final StringSet source) {
			Arguments.checkNotNull(source, "source");
			strs = new TreeSet<>(source.strs);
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

		public boolean containsIgnoreCase(final String str) {
			for (final String element : strs) {
				if (element.equalsIgnoreCase(str)) {
					return true;
				}
			}
			return false;
		}

		public boolean containsAll(final StringSet set) {
			Arguments.checkNotNull(set, "set");
			return strs.containsAll(set.strs);
		}

		public boolean containsAllIgnoreCase(final StringSet set) {
			Arguments.checkNotNull(set, "set");
			for (final String str : set) {
				if (!containsIgnoreCase(str)) {
					return false;
				}
			}
			return true;
		}

		public boolean add(final String str) {
			Arguments.checkNotNull(str, "str");
			return strs.add(str);
		}

		public boolean addAll(final StringSet set) {
			Arguments.checkNotNull(set, "set");
			return strs.addAll(set.strs);
		}

		public boolean remove(final String str) {
			Arguments.checkNotNull(str, "str");
			return strs.remove(str);
		}

		public boolean removeAll(final StringSet set) {
			Arguments.checkNotNull(set, "set");
			return strs.removeAll(set.strs);
		}

		public boolean retainAll(final StringSet set) {
			Arguments.checkNotNull(set, "set");
			return strs.retainAll(set.strs);
		}

		public void clear() {
			strs.clear();
		}

		public String first() {
			return strs.first();
		}

		public String last() {
			return strs.last();
		}

		@Override
		public Iterator<String> iterator() {
			return strs.iterator();
		}

		public String[] toArray() {
			return strs.toArray(new String[size()]);
		}

		/**
		 * An empty builder yields the shared empty instance.
		 */
		public StringSet build() {
			return StringSet.copyOf(strs);
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}
