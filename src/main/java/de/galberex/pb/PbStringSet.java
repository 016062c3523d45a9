package de.galberex.pb;

import com.google.common.collect.ImmutableSortedSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Type safe immutable sorted String set.
 */
public final class PbStringSet implements Iterable<String> {

	/**
	 * Shared by every factory that ends up with no elements, so empty results are one instance and
	 * never hold distinct backing sets.
	 */
	private static final PbStringSet EMPTY_INSTANCE = new PbStringSet(ImmutableSortedSet.<String>of());

	/**
	 * Retrieve an immutable empty string set.
	 *
	 * @return The empty instance.
	 */
	public static PbStringSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Create immutable instance with values.
	 *
	 * @param strs The initial values (null values are not supported).
	 * @return The created immutable string set instance.
	 * @throws NullPointerException If strs is null or containing null elements.
	 */
	public static PbStringSet newInstance(String... strs) {
		// Must run before the length check: a null array would otherwise fail on strs.length with
		// no argument name in the message.
		PbArguments.checkNotNull(strs, "strs");
		if (strs.length == 0) {
			return PbStringSet.getEmptyInstance();
		}
		// ImmutableSortedSet.copyOf sorts by natural String order, drops duplicates and throws
		// NullPointerException on a null element, so {"b", "a", "b"} becomes [a, b].
		return new PbStringSet(ImmutableSortedSet.copyOf(strs));
	}

	/**
	 * Create immutable instance base on existing string set and add some values.
	 *
	 * @param strSet The base string set
	 * @param strs The initial values (null values are not supported).
	 * @return The created immutable string set instance.
	 * @throws NullPointerException If any argument is null or strs contains null elements.
	 */
	public static PbStringSet copyOf(PbStringSet strSet, String... strs) {
		// strSet is not checked here; a null base set fails on the newBuilder() call instead.
		PbArguments.checkNotNull(strs, "strs");
		if (strs.length == 0) {
			// Still goes through a builder rather than returning strSet, so an empty base yields
			// the shared empty instance via Builder.build().
			return strSet.newBuilder().build();
		}
		PbStringSet.Builder builder = strSet.newBuilder();
		// The extra values are wrapped in a PbStringSet first, so nulls are rejected by
		// ImmutableSortedSet before reaching the builder's TreeSet.
		builder.addAll(new PbStringSet(ImmutableSortedSet.copyOf(strs)));
		return builder.build();
	}

	/**
	 * Create immutable instance base on existing string set and add values from another.
	 *
	 * @param strSet The base string set
	 * @param strSet2 The string set to copy from.
	 * @return The created immutable string set instance.
	 * @throws NullPointerException If any argument is null.
	 */
	public static PbStringSet copyOf(PbStringSet strSet, PbStringSet strSet2) {
		PbArguments.checkNotNull(strSet, "strSet");
		PbArguments.checkNotNull(strSet2, "strSet2");
		PbStringSet.Builder builder = strSet.newBuilder();
		builder.addAll(strSet2);
		return builder.build();
	}

	/**
	 * Create immutable instance from existing values.
	 *
	 * @param strs The initial values (null values are not supported).
	 * @return The created string set instance.
	 * @throws NullPointerException If strs is null or contains null elements.
	 */
	public static PbStringSet copyOf(Iterable<String> strs) {
		PbArguments.checkNotNull(strs, "strs");
		// Copying first is needed to learn emptiness, because a plain Iterable has no isEmpty();
		// an empty source still maps to the shared instance.
		ImmutableSortedSet<String> immutableSortedSet = ImmutableSortedSet.copyOf(strs);
		if (immutableSortedSet.isEmpty()) {
			return getEmptyInstance();
		}
		return new PbStringSet(immutableSortedSet);
	}

	/**
	 * Create immutable instance from existing values.
	 *
	 * @param strs The initial values (null values are not supported).
	 * @return The created string set instance.
	 * @throws NullPointerException If strs is null or contains null elements.
	 */
	public static PbStringSet copyOf(Collection<String> strs) {
		PbArguments.checkNotNull(strs, "strs");
		// A Collection can report emptiness up front, so the copy is skipped for empty input.
		if (strs.isEmpty()) {
			return getEmptyInstance();
		}
		return new PbStringSet(ImmutableSortedSet.copyOf(strs));
	}

	/**
	 * Restore a string set from a store.
	 *
	 * @param store The store to restore from.
	 * @return The restored string set.
	 */
	public static PbStringSet restore(PbStore store) {
		return PbStringSet.Builder.restore(store).build();
	}

	private final ImmutableSortedSet<String> strs;

	/**
	 * The only constructor; all instances come from factories that hand over an already immutable
	 * sorted set, which is what keeps this class immutable.
	 */
	private PbStringSet(ImmutableSortedSet<String> strs) {
		PbArguments.checkNotNull(strs, "strs");
		this.strs = strs;
	}

	/**
	 * Check whether string set is empty.
	 *
	 * @return True if string set is empty, otherwise false.
	 */
	public boolean isEmpty() {
		return strs.isEmpty();
	}

	/**
	 * Retrieve the number of entries.
	 *
	 * @return The number of entries.
	 */
	public int size() {
		return strs.size();
	}

	/**
	 * Check whether a specific value is set.
	 *
	 * @param str The value to check.
	 * @return True if the value is set.
	 */
	public boolean contains(String str) {
		// Relies on ImmutableSortedSet.contains, which returns false rather than throwing for a
		// null argument, unlike the builder's contains.
		return strs.contains(str);
	}

	/**
	 * Check whether a specific value is set (ignoring case).
	 *
	 * @param str The value to check.
	 * @return True if the value is set.
	 */
	public boolean containsIgnoreCase(String str) {
		// Linear scan, since the set is ordered case-sensitively and cannot look up
		// case-insensitively; a null str never matches.
		for (String element : strs) {
			if (element.equalsIgnoreCase(str)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check whether all values of the specified set are set.
	 *
	 * @param set The set to check.
	 * @return True if all values are set.
	 * @throws NullPointerException If set is null.
	 */
	public boolean containsAll(PbStringSet set) {
		PbArguments.checkNotNull(set, "set");
		return strs.containsAll(set.strs);
	}

	/**
	 * Check whether all values of the specified set are set (ignoring case).
	 *
	 * @param set The set to check.
	 * @return True if all values are set.
	 * @throws NullPointerException If set is null.
	 */
	public boolean containsAllIgnoreCase(PbStringSet set) {
		PbArguments.checkNotNull(set, "set");
		// Each element triggers a full scan, so the cost is size() times set.size().
		for (String str : set) {
			if (!containsIgnoreCase(str)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Retrieve the first value.
	 *
	 * @return The first value.
	 */
	public String first() {
		// Throws NoSuchElementException when the set is empty; the same applies to last().
		return strs.first();
	}

	/**
	 * Retrieve the last elements.
	 *
	 * @return The last element.
	 */
	public String last() {
		return strs.last();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Iterator<String> iterator() {
		return strs.iterator();
	}

	/**
	 * Retrieve a sub set.
	 *
	 * @param fromElement The first element to get (inclusive)
	 * @param toElement The last element to get (exclusive)
	 * @return The requested sub set.
	 */
	public PbStringSet subSet(String fromElement, String toElement) {
		// Bounds follow SortedSet.subSet: fromElement inclusive, toElement exclusive; an empty
		// range returns the shared empty instance.
		return PbStringSet.copyOf(strs.subSet(fromElement, toElement));
	}

	/**
	 * Convert to an array.
	 *
	 * @return The string set as array.
	 */
	public String[] toArray() {
		// The array is sized exactly, so elements come back in ascending order with no trailing
		// null.
		return strs.toArray(new String[size()]);
	}

	/**
	 * Store the string set to a new store.
	 *
	 * @return The new store that can be used to store the string set.
	 */
	public PbStore store() {
		// Elements are appended in sorted order, so restore reads them back as the same set.
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (String str : strs) {
			storeBuilder.appendValue(str);
		}
		return storeBuilder.build();
	}

	/**
	 * Create builder instance with the contents of this string set instance.
	 *
	 * @return The builder instance.
	 */
	public PbStringSet.Builder newBuilder() {
		return PbStringSet.Builder.copyOf(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Delegates to the set's hash, consistent with equals comparing only the contained
		// strings.
		return strs.hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbStringSet)) {
			return false;
		}
		PbStringSet other = (PbStringSet) obj;
		if (!strs.equals(other.strs)) {
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Text form is the stored representation, so two equal sets print identically.
		return store().toString();
	}

	/**
	 * Builder of type safe immutable sorted string set.
	 */
	public static final class Builder implements Iterable<String> {

		/**
		 * Create new string set builder.
		 *
		 * @return The new string set builder.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Create new string set builder with initial values.
		 *
		 * @param strs Initial set of string values to copy from.
		 * @return The new string set builder.
		 * @throws NullPointerException If strs is null or contains null elements.
		 */
		public static Builder newInstance(String... strs) {
			// TreeSet rejects a null element with NullPointerException; a null strs array fails on
			// the loop with no argument name.
			SortedSet<String> set = new TreeSet<String>();
			for (String str : strs) {
				set.add(str);
			}
			return new Builder(set);
		}

		public static Builder copyOf(Iterable<? extends String> strs) {
			return new Builder(strs);
		}

		public static Builder copyOf(Collection<? extends String> strs) {
			return new Builder(strs);
		}

		/**
		 * Create a string set builder that uses values of the specified string set.
		 *
		 * @param source The string set to copy values from.
		 * @return The new string set builder.
		 */
		public static Builder copyOf(PbStringSet source) {
			return new Builder(source);
		}

		/**
		 * Restore a string set builder from a store.
		 *
		 * @param store The store to restore from.
		 * @return The new string set builder.
		 * @throws NullPointerException If store is null.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = Builder.newInstance();

			// Every value string of the store is added; entries that are not values are assumed
			// not to appear in valueStrings().
			for (String str : store.valueStrings()) {
				builder.add(str);
			}

			return builder;
		}

		/**
		 * Mutable and owned by this builder only; build() copies it, so later changes never reach
		 * built sets.
		 */
		private final SortedSet<String> strs;

		private Builder() {
			this.strs = new TreeSet<String>();
		}

		private Builder(Iterable<? extends String> strs) {
			PbArguments.checkNotNull(strs, "strs");
			this.strs = new TreeSet<String>();
			int i = 0;
			for (String str : strs) {
				// Checked one by one so the error names the index, e.g. "strs[2]" for the third
				// element.
				PbArguments.checkNotNull(str, "strs[" + i + "]");
				this.strs.add(str);
				++i;
			}
		}

		private Builder(Collection<? extends String> strs) {
			PbArguments.checkNotNull(strs, "strs");
			// The TreeSet copy constructor rejects null elements itself, so no per-element check
			// is done here.
			this.strs = new TreeSet<String>(strs);
		}

		private Builder(PbStringSet source) {
			PbArguments.checkNotNull(source, "source");
			// Copied so that builder changes cannot affect the immutable source.
			this.strs = new TreeSet<String>(source.strs);
		}

		/**
		 * Retrieve the number of entries.
		 *
		 * @return The number of entries.
		 */
		public int size() {
			return strs.size();
		}

		/**
		 * Check whether string set is empty.
		 *
		 * @return True if string set is empty, otherwise false.
		 */
		public boolean isEmpty() {
			return strs.isEmpty();
		}

		/**
		 * Check whether a specific value is set.
		 *
		 * @param str The value to check.
		 * @return True if the value is set.
		 * @throws NullPointerException If str is null.
		 */
		public boolean contains(String str) {
			// Checked explicitly because TreeSet.contains(null) would throw without naming the
			// argument.
			PbArguments.checkNotNull(str, "str");
			return strs.contains(str);
		}

		/**
		 * Check whether a specific value is set (ignoring case).
		 *
		 * @param str The value to check.
		 * @return True if the value is set.
		 */
		public boolean containsIgnoreCase(String str) {
			for (String element : strs) {
				if (element.equalsIgnoreCase(str)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Check whether all values of the specified set are set.
		 *
		 * @param set The set to check.
		 * @return True if all values are set.
		 * @throws NullPointerException If set is null.
		 */
		public boolean containsAll(PbStringSet set) {
			PbArguments.checkNotNull(set, "set");
			return strs.containsAll(set.strs);
		}

		/**
		 * Check whether all values of the specified set are set (ignoring case).
		 *
		 * @param set The set to check.
		 * @return True if all values are set.
		 * @throws NullPointerException If set is null.
		 */
		public boolean containsAllIgnoreCase(PbStringSet set) {
			PbArguments.checkNotNull(set, "set");
			for (String str : set) {
				if (!containsIgnoreCase(str)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Add a string.
		 *
		 * @param str The string to add.
		 * @return True if the string set was modified, otherwise false.
		 * @throws NullPointerException If str is null.
		 */
		public boolean add(String str) {
			PbArguments.checkNotNull(str, "str");
			// Returns false for a duplicate, leaving the set unchanged.
			return strs.add(str);
		}

		/**
		 * Add all strings of a string set.
		 *
		 * @param set The string set to add.
		 * @return True if the string set was modified, otherwise false.
		 * @throws NullPointerException If set is null.
		 */
		public boolean addAll(PbStringSet set) {
			PbArguments.checkNotNull(set, "set");
			return strs.addAll(set.strs);
		}

		/**
		 * Remove a string value from the string set.
		 *
		 * @param str The string to remove.
		 * @return True if the string set was modified, otherwise false.
		 * @throws NullPointerException If str is null.
		 */
		public boolean remove(String str) {
			PbArguments.checkNotNull(str, "str");
			return strs.remove(str);
		}

		/**
		 * Remove all values set in a string set.
		 *
		 * @param set The string set to remove.
		 * @return True if the string set was modified, otherwise false.
		 * @throws NullPointerException If set is null.
		 */
		public boolean removeAll(PbStringSet set) {
			PbArguments.checkNotNull(set, "set");
			return strs.removeAll(set.strs);
		}

		/**
		 * Retain all values set in a string set.
		 *
		 * @param set The string set to retain.
		 * @return True if the string set was modified, otherwise false.
		 * @throws NullPointerException If set is null.
		 */
		public boolean retainAll(PbStringSet set) {
			PbArguments.checkNotNull(set, "set");
			return strs.retainAll(set.strs);
		}

		/**
		 * Set of values to empty set.
		 */
		public void clear() {
			strs.clear();
		}

		/**
		 * Retrieve the first element.
		 *
		 * @return The first element.
		 */
		public String first() {
			return strs.first();
		}

		/**
		 * Retrieve the last element.
		 *
		 * @return The last element.
		 */
		public String last() {
			return strs.last();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Iterator<String> iterator() {
			return strs.iterator();
		}

		/**
		 * Convert to an array.
		 *
		 * @return The string set as array.
		 */
		public String[] toArray() {
			return strs.toArray(new String[size()]);
		}


		/**
		 * Build immutable string set.
		 *
		 * @return The new string set.
		 */
		public PbStringSet build() {
			// Goes through copyOf(Collection), so an empty builder yields the shared empty
			// instance.
			return PbStringSet.copyOf(strs);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			// Builds a throwaway immutable copy just to format the contents.
			return build().toString();
		}
	}
}
