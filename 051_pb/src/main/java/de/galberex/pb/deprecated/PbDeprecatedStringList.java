package de.galberex.pb.deprecated;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A (immutable) list of strings.
 * This class uses internally a google-collection ImmutableList.
 * <p/>
 * <p>
 * Instances can be created using this static methods:<br/>
 * - {@link PbDeprecatedStringList#copyOf(java.util.Collection)}<br/>
 * - {@link PbDeprecatedStringList#restore(PbStore)}
 * </p>
 */
public final class PbDeprecatedStringList implements Iterable<String> {

	/**
	 * Shared by every empty result from copyOf, so empty lists compare by equals, not identity.
	 */
	private static final PbDeprecatedStringList EMPTY_INSTANCE = new PbDeprecatedStringList(ImmutableList.<String> of());

	/**
	 * Returns an empty instance of PbDeprecatedStringList. Implementation is guaranteed to be immutable.
	 *
	 * @return an empty instance of PbDeprecatedStringList.
	 */
	public static PbDeprecatedStringList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Create a {@link PbDeprecatedStringList} from a string collection.
	 *
	 * @param strings the string collection, must not be {@code null}
	 *
	 * @return the new instance of {@link PbDeprecatedStringList}
	 *
	 * @throws java.lang.IllegalArgumentException if {@code strings} is {@code null}
	 */
	public static PbDeprecatedStringList copyOf(Collection<String> strings) {
		PbArguments.checkNotNull(strings, "strings");
		if (strings.isEmpty()) {
			// Returns the shared instance instead of allocating; an empty input never creates a
			// new object.
			return getEmptyInstance();
		}
		// ImmutableList.copyOf rejects null elements, so a collection containing null throws here.
		return new PbDeprecatedStringList(ImmutableList.copyOf(strings));
	}

	/**
	 * Restore a {@link PbDeprecatedStringList} from a {@link PbStore} instance.
	 * For a {@link PbStore} built by the {@link PbDeprecatedStringList#store()} method this method
	 * is a reverse operation.
	 *
	 * @param store the source store instance, must not be {@code null}
	 *
	 * @return the new instance of {@link PbDeprecatedStringList}
	 *
	 * @throws java.lang.IllegalArgumentException if {@code store} is {@code null}
	 */
	public static PbDeprecatedStringList restore(PbStore store) {
		PbArguments.checkNotNull(store, "store");
		// Only the store's values are read; sub-stores are ignored, and the order follows
		// store.values().
		return copyOf(store.values());
	}

	private final ImmutableList<String> strings;

	private PbDeprecatedStringList(ImmutableList<String> strings) {
		PbArguments.checkNotNull(strings, "strings");
		this.strings = strings;
	}

	/**
	 * Returns {@code true} if the underlying list contains no elements.
	 *
	 * @return a boolean indicating whether the underlying list contains no elements
	 */
	public boolean isEmpty() {
		return strings.isEmpty();
	}

	/**
	 * Returns the number of elements in the underlying list.
	 *
	 * @return the number of elements in the underlying list
	 */
	public int size() {
		return strings.size();
	}

	/**
	 * Returns a List view of the underlying list.
	 *
	 * @return the list of elements in the list
	 */
	public List<String> asList() {
		// Returns the internal immutable list itself; callers cannot modify it, and mutators
		// throw.
		return strings;
	}

	/**
	 * Returns {@code true} if the given object is an element of the underlying list.
	 *
	 * @param string object to test for inclusion
	 *
	 * @return a boolean indicating whether this list contains the given object
	 */
	public boolean contains(String string) {
		return strings.contains(string);
	}

	/**
	 * Returns {@code true} only if this list contains all of the strings in the given collection.
	 *
	 * @param strings strings to check for containment
	 *
	 * @return a boolean indicating whether this list contains all of the strings in the given
	 *         collection
	 */
	public boolean containsAll(Collection<? extends String> strings) {
		PbArguments.checkNotNull(strings, "strings");
		return this.strings.containsAll(strings);
	}

	/**
	 * Returns the lowest-numbered index at which the given string is
	 * located. If the string is not in the underlying list, {@code -1}
	 * is returned.
	 *
	 * @param string value to search for
	 *
	 * @return the position of the first occurrence of the given value
	 */
	public int indexOf(String string) {
		return strings.indexOf(string);
	}

	/**
	 * Returns the highest-numbered index at which the given string is
	 * located. If the string is not in the underlying list, {@code -1}
	 * is returned.
	 *
	 * @param string value to search for
	 *
	 * @return the position of the last occurrence of the given value
	 */
	public int lastIndexOf(String string) {
		return strings.lastIndexOf(string);
	}

	/**
	 * Returns the element at the specified position in the underlying list.
	 *
	 * @param index the position of the element in the underlying list
	 *
	 * @return the string at the specified position in the underlying list
	 */
	public String get(int index) {
		return strings.get(index);
	}

	/**
	 * Returns an iterator over the elements in this list in proper sequence.
	 * Does not support remove()
	 */
	@Override
	public Iterator<String> iterator() {
		return strings.iterator();
	}

	/**
	 * Returns an iterator for the elements in this list. Does not support remove().
	 */
	public ListIterator<String> listIterator() {
		return strings.listIterator();
	}

	/**
	 * Returns an iterator for the elements in this list starting at the specified
	 * position. Does not support remove().
	 */
	public ListIterator<String> listIterator(int index) {
		return strings.listIterator(index);
	}

	/**
	 * Returns a copy of the reversed underlying list.
	 *
	 * @return copy of the reversed underlying list
	 */
	public PbDeprecatedStringList reverse() {
		// Builds a new instance from the reversed view; an empty list gives the shared empty
		// instance.
		return copyOf(this.strings.reverse());
	}

	/**
	 * Returns a copy of the portion of this list between {@code fromIndex},
	 * inclusive, and {@code toIndex}, exclusive.
	 *
	 * @param fromIndex first index to include
	 * @param toIndex   last index to exclude
	 *
	 * @return copy of the portion of this list between {@code fromIndex}, inclusive, and {@code toIndex}, exclusive
	 */
	public PbDeprecatedStringList subSegments(int fromIndex, int toIndex) {
		// Indices follow List.subList rules and throw IndexOutOfBoundsException when they are
		// outside 0..size.
		return copyOf(this.strings.subList(fromIndex, toIndex));
	}

	/**
	 * Returns a copy of the elements of the underlying list in a String array. The array contains
	 * the elements of this collection in iteration order.
	 *
	 * @return a copy of the underlying collection
	 */
	public String[] toArray() {
		return strings.toArray(new String[size()]);
	}

	/**
	 * Return a {@link PbStore} version.
	 * To restore a {@link PbDeprecatedStringList} from a {@link PbStore} instance use the
	 * the method {@link PbDeprecatedStringList#restore(PbStore)}.
	 *
	 * @return the new instance of {@link PbStore} encoding this instance
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (String string : strings) {
			// The address comes from the index and the total size, presumably so that restore
			// reads the values back in order.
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
		if (!(obj instanceof PbDeprecatedStringList)) {
			return false;
		}
		final PbDeprecatedStringList other = (PbDeprecatedStringList) obj;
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
