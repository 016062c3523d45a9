package de.galberex.pb.deprecated;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;

/**
 * A (immutable) sorted set of strings.
 * This class uses internally a google-collection ImmutableSortedSet.
 * <p/>
 * <p>
 * Instances can be created using this static methods:
 * </p>
 * <ul>
 * <li>{@link PbDeprecatedStringSet#copyOf(Collection)}</li>
 * <li>{@link PbDeprecatedStringSet#restore(PbStore)}</li>
 * </ul>
 */
public final class PbDeprecatedStringSet implements Iterable<String> {

	/**
	 * Uses natural String ordering; the shared empty instance is returned for every empty input.
	 */
	private static final PbDeprecatedStringSet EMPTY_INSTANCE = new PbDeprecatedStringSet(ImmutableSortedSet.<String> of());

	/**
	 * Returns an empty instance of PbDeprecatedStringSet. Implementation is guaranteed to be immutable.
	 *
	 * @return an empty instance of PbDeprecatedStringSet.
	 */
	public static PbDeprecatedStringSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Create a {@link PbDeprecatedStringSet} from a string collection.
	 *
	 * @param strings the string collection, must not be {@code null}
	 *
	 * @return the new instance of {@link PbDeprecatedStringSet}
	 *
	 * @throws java.lang.IllegalArgumentException if {@code strings} is {@code null}
	 */
	public static PbDeprecatedStringSet copyOf(Collection<String> strings) {
		PbArguments.checkNotNull(strings, "strings");
		if (strings.isEmpty()) {
			return getEmptyInstance();
		}
		// Duplicates collapse and elements are sorted, so size may be smaller than the input; null
		// elements throw.
		return new PbDeprecatedStringSet(ImmutableSortedSet.copyOf(strings));
	}

	/**
	 * Restore a {@link PbDeprecatedStringSet} from a {@link PbStore} instance.
	 * For a {@link PbStore} built by the {@link PbDeprecatedStringSet#store()} method this method
	 * is a reverse operation.
	 *
	 * @param store the source store instance, must not be {@code null}
	 *
	 * @return the new instance of {@link PbDeprecatedStringSet}
	 *
	 * @throws java.lang.IllegalArgumentException if {@code store} is {@code null}
	 */
	public static PbDeprecatedStringSet restore(PbStore store) {
		PbArguments.checkNotNull(store, "store");
		// Values from the store are re-sorted and deduplicated, so restoring any store yields a
		// sorted set.
		return copyOf(store.values());
	}

	private final ImmutableSortedSet<String> strings;

	private PbDeprecatedStringSet(ImmutableSortedSet<String> strings) {
		PbArguments.checkNotNull(strings, "strings");
		this.strings = strings;
	}

	/**
	 * Returns true if the underlying set contains no elements.
	 *
	 * @return a boolean indicating whether the underlying set contains no elements
	 */
	public boolean isEmpty() {
		return strings.isEmpty();
	}

	/**
	 * Returns the number of elements in the underlying set.
	 *
	 * @return the number of elements in the underlying set
	 */
	public int size() {
		return strings.size();
	}

	/**
	 * Returns a SortedSet view of the underlying set.
	 *
	 * @return the collection of elements in the set
	 */
	public SortedSet<String> asSet() {
		return strings;
	}

	/**
	 * Returns {@code true} if the given object is an element of the underlying set.
	 *
	 * @param string object to test for inclusion
	 *
	 * @return a boolean indicating whether this set contains the given object
	 */
	public boolean contains(String string) {
		return strings.contains(string);
	}

	/**
	 * Returns {@code true} only if this set contains all of the strings in the given collection.
	 *
	 * @param strings strings to check for containment
	 *
	 * @return a boolean indicating whether this set contains all of the strings in the given
	 *         collection
	 */
	public boolean containsAll(Collection<? extends String> strings) {
		PbArguments.checkNotNull(strings, "strings");
		return this.strings.containsAll(strings);
	}

	/**
	 * Returns the first (lowest) element currently in this sorted set.
	 *
	 * @return the first (lowest) element in this sorted set
	 */
	public String first() {
		return strings.first();
	}

	/**
	 * Returns the last (highest) element currently in this sorted set.
	 *
	 * @return the last (highest) element in this sorted set
	 */
	public String last() {
		return strings.last();
	}

	@Override
	public Iterator<String> iterator() {
		return strings.iterator();
	}

	/**
	 * Returns a copy of the portion of this set between {@code fromElement},
	 * inclusive, and {@code toElement}, exclusive.
	 *
	 * @param fromElement first element to include
	 * @param toElement   last element to exclude
	 *
	 * @return copy of the portion of this set between {@code fromElement}, inclusive, and {@code
	 *         toElement}, exclusive
	 */
	public PbDeprecatedStringSet subSet(String fromElement, String toElement) {
		// Follows SortedSet.subSet rules: an exception is thrown if fromElement is greater than
		// toElement.
		return copyOf(this.strings.subSet(fromElement, toElement));
	}

	/**
	 * Returns a copy of the elements of the underlying set in a String array. The array contains the
	 * elements of this collection in iteration order.
	 *
	 * @return a copy of the underlying collection
	 */
	public String[] toArray() {
		return strings.toArray(new String[size()]);
	}

	/**
	 * Return a {@link PbStore} version.
	 * To restore a {@link PbDeprecatedStringSet} from a {@link PbStore} instance use the
	 * the method {@link PbDeprecatedStringSet#restore(PbStore)}.
	 *
	 * @return the new instance of {@link PbStore} encoding this instance
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (String string : strings) {
			// Addresses are numbered in sorted order, so store and restore round-trip to an equal
			// set.
			storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), string);
		}
		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		return strings.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbDeprecatedStringSet)) {
			return false;
		}
		final PbDeprecatedStringSet other = (PbDeprecatedStringSet) obj;
		if (!strings.equals(other.strings)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

}
