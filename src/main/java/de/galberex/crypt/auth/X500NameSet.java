package de.galberex.crypt.auth;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * An unmodifiable set of {@link X500Name} instances.
 */
public final class X500NameSet implements Iterable<X500Name> {

	/**
	 * Shared by every empty result from getEmptyInstance and copyOf.
	 */
	private static final X500NameSet EMPTY_INSTANCE =
		new X500NameSet(ImmutableSortedSet.<X500Name>of());

	/**
	 * Returns an empty set of X500 names
	 *
	 * @return an empty set of X500 names
	 */
	public static X500NameSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Creates an unmodifiable set with the specified collection of X500 names.
	 * <p>
	 * <em>Implementation Note:</em> This method is typically preferable to
	 * {@link #newBuilder()} without using a builder to set each entry
	 * individually.
	 *
	 * @param names
	 *            the collection of X500 names any of which may not be {@code
	 *            null})
	 *
	 * @return an unmodifiable set with the X500 names in the specified
	 *         collection
	 * @throws NullPointerException
	 *             if {@code names} is {@code null} or contains any {@code null}
	 *             values
	 */
	public static X500NameSet copyOf(Collection<X500Name> names) {
		PbArguments.checkNotNull(names, "names");

		// An empty collection always maps to the shared instance instead of a new empty set.
		if (names.isEmpty()) {
			return getEmptyInstance();
		} else {
			// ImmutableSortedSet.copyOf uses the natural order of X500Name, and equal names
			// collapse into one.
			return new X500NameSet(ImmutableSortedSet.copyOf(names));
		}
	}

	/**
	 * Restores X500 name set from the given store.
	 *
	 * @param store
	 *            the store to restore the X500 name set from
	 *
	 * @return the restored X500 name set
	 * @throws NullPointerException
	 *             if {@code store} is {@code null}
	 */
	public static X500NameSet restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final ImmutableSortedSet<X500Name> names;
	/**
	 * Cache for hashCode; 0 means not yet computed.
	 */
	private int hash;

	private X500NameSet(ImmutableSortedSet<X500Name> names) {
		PbArguments.checkNotNull(names, "names");
		this.names = names;
	}

	public boolean isEmpty() {
		return names.isEmpty();
	}

	public int size() {
		return names.size();
	}

	/**
	 * Check, if the {@code X500Name} is a member of this {@code X500NameSet}.
	 *
	 * @param name
	 *            the name to test
	 *
	 * @return {@code true} if and only if this X500 name set contains the given
	 *         name
	 */
	public boolean contains(X500Name name) {
		// A null argument is passed straight to the sorted set; there is no argument check here,
		// unlike in Builder.contains.
		return names.contains(name);
	}

	/**
	 * Check, if the specified {@code X500NameSet} is a subset of this {@code
	 * X500NameSet}, i.e. all X500 names of the specified {@code X500NameSet} are
	 * members of this {@code X500NameSet}.
	 *
	 * @param set
	 *            the name set to test
	 *
	 * @return {@code true} if and only if this X500 name set contains all X500
	 *         names of the specified name set
	 * @throws NullPointerException
	 *             if {@code set} is {@code null}
	 */
	public boolean containsAll(X500NameSet set) {
		PbArguments.checkNotNull(set, "set");

		return names.containsAll(set.names);
	}

	/**
	 * Returns the first X500 name of this set, if the set is not empty.
	 *
	 * @return the first X500 name of this set, if the set is not empty, or an
	 *         empty optional object
	 */
	public PbOptional<X500Name> first() {
		// The emptiness check keeps first() from throwing NoSuchElementException on an empty set.
		return PbOptional.ofNullable(names.isEmpty() ? null : names.first());
	}

	/**
	 * Returns the last X500 name of this set, if the set is not empty.
	 *
	 * @return the last X500 name of this set, if the set is not empty, or an
	 *         empty optional object
	 */
	public PbOptional<X500Name> last() {
		return PbOptional.ofNullable(names.isEmpty() ? null : names.last());
	}

	/**
	 * Returns an iterator over the X500 names in this set.  The passed
	 * iterator is an unmodifiable iterator, i.e. a {@code
	 * remove()} operation will fail with an {@code
	 * UnsupportedOperationException}.
	 */
	@Override
	public Iterator<X500Name> iterator() {
		return names.iterator();
	}

	/**
	 * Returns the X500 names of this set from {@code fromElement} (inclusive)
	 * to {@code toElement} (exclusive) as a new X500 name set.
	 *
	 * @param fromElement
	 *            the low endpoint (inclusive)
	 * @param toElement
	 *            the high endpoint (exclusive)
	 *
	 * @return the X500 names within the given range
	 */
	public X500NameSet subSet(X500Name fromElement, X500Name toElement) {
		// The bounds follow SortedSet.subSet, so fromElement must not sort after toElement. A
		// range with no names returns the shared empty instance.
		return copyOf(names.subSet(fromElement, toElement));
	}

	/**
	 * Returns an array of all X500 names in this set. The length of the array
	 * will be the size of this set.
	 *
	 * @return an array of all X500 names within this set
	 */
	public X500Name[] toArray() {
		return names.toArray(new X500Name[size()]);
	}

	/**
	 * Transforms this X500 name set to a {@code PbStore} representation. Thereby,
	 * each X500 name will be transformed to an index entry within the {@code
	 * PbStore}, in the order of this set.
	 *
	 * @return the generated {@code PbStore} representation of this X500 name
	 *         set
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;

		for (X500Name name : names) {
			// Each index address takes the total size; names are written in sorted order.
			storeBuilder.setValue(
				PbStoreAddress.fromIndex(index++, size()), name);
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;

		// A set whose hash really is 0 is recomputed on every call, which gives the same value.
		// The race on this field is harmless because the set cannot change.
		if (result == 0) {
			result = names.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof X500NameSet)) return false;

		X500NameSet other = (X500NameSet) obj;

		// differing cached hashes mean differing sets
		if (hash != 0 && other.hash != 0 && hash != other.hash) return false;

		// The final answer comes from comparing elements; the cached hashes can only reject.
		if (!names.equals(other.names)) return false;

		return true;
	}

	@Override
	public String toString() {
		// The text form is the store representation, so building a string costs a full store
		// build.
		return store().toString();
	}

	/**
	 * A builder for sets of {@link X500Name} instances.
	 * <p>
	 * This builder is not thread-safe, but (just as immutable sets)
	 * instances of a built set will be.
	 */
	public static final class Builder implements Iterable<X500Name> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(
			Collection<X500Name> names) {
			return new Builder(names);
		}

		public static Builder copyOf(X500NameSet source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			// Values that X500Name.fromString cannot parse are dropped without an error, and
			// duplicates collapse.
			for (String value : store.values()) {
				PbOptional<X500Name> name =
					X500Name.fromString(value);

				if (name.isPresent()) {
					builder.add(name.get());
				}
			}

			return builder;
		}

		private final SortedSet<X500Name> names;

		private Builder() {
			this.names = new TreeSet<X500Name>();
		}

		private Builder(Collection<X500Name> names) {
			PbArguments.checkNotNull(names, "names");
			this.names = new TreeSet<X500Name>(names);
		}

		private Builder(X500NameSet source) {
			PbArguments.checkNotNull(source, "source");
			this.names = new TreeSet<X500Name>(source.names);
		}

		/**
		 * Returns the number of X500 names within this builder.
		 *
		 * @return the number of X500 names within this builder
		 */
		public int size() {
			return names.size();
		}

		/**
		 * Returns {@code true} if this builder contains no X500 names.
		 *
		 * @return {@code true} if this builder contains no X500 names
		 */
		public boolean isEmpty() {
			return names.isEmpty();
		}

		/**
		 * Check, if the {@code X500Name} is contained in this {@code
		 * X500NameSet.Builder} too.
		 *
		 * @param name
		 *            the name to test
		 *
		 * @return {@code true} if and only if this X500 name set builder contains
		 *         the given name
		 * @throws NullPointerException
		 *             if {@code name} is {@code null}
		 */
		public boolean contains(X500Name name) {
			PbArguments.checkNotNull(name, "name");

			return names.contains(name);
		}

		/**
		 * Check, if the specified {@code X500NameSet} is a subset of this {@code
		 * X500NameSet.Builder}, i.e. all X500 names of the specified {@code
		 * X500NameSet} are members of this {@code X500NameSet.Buidler}.
		 *
		 * @param set
		 *            the name set to test
		 *
		 * @return {@code true} if and only if this X500 name set builder contains
		 *         all X500 names of the specified name set
		 * @throws NullPointerException
		 *             if {@code set} is {@code null}
		 */
		public boolean containsAll(X500NameSet set) {
			PbArguments.checkNotNull(set, "set");

			return names.containsAll(set.names);
		}

		/**
		 * Adds the specified X500 name to the set of X500 names.
		 *
		 * @param name
		 *            the X500 name to add to the set of X500 names
		 *
		 * @return {@code true} if the X500 name was added
		 * @throws NullPointerException
		 *             if {@code name} is {@code null}
		 */
		public boolean add(X500Name name) {
			PbArguments.checkNotNull(name, "name");

			return names.add(name);
		}

		/**
		 * Adds all of the elements of the specified X500 name set to the set of
		 * X500 names.
		 *
		 * @param set
		 *            the X500 name set to add to the set of X500 names
		 *
		 * @return {@code true} if at least one X500 name was added
		 * @throws NullPointerException
		 *             if {@code set} is {@code null}
		 */
		public boolean addAll(X500NameSet set) {
			PbArguments.checkNotNull(set, "set");

			return names.addAll(set.names);
		}

		/**
		 * Removes the specified X500 name from the set of X500 names.
		 *
		 * @param name
		 *            the X500 name to remove from the set of X500 names
		 *
		 * @return {@code true} if the X500 name was removed
		 * @throws NullPointerException
		 *             if {@code name} is {@code null}
		 */
		public boolean remove(X500Name name) {
			PbArguments.checkNotNull(name, "name");

			return names.remove(name);
		}

		/**
		 * Removes all of the elements of the specified X500 name set from the set
		 * of X500 names.
		 *
		 * @param set
		 *            the X500 name set to remove from the set of X500 names
		 *
		 * @return {@code true} if at least one X500 name was removed
		 * @throws NullPointerException
		 *             if {@code set} is {@code null}
		 */
		public boolean removeAll(X500NameSet set) {
			PbArguments.checkNotNull(set, "set");

			return names.removeAll(set.names);
		}

		/**
		 * Retains only the elements of the specified X500 name set in the set of
		 * X500 names.
		 *
		 * @param set
		 *            the X500 name set to retain elements in the set of X500 names
		 *
		 * @return {@code true} if the set of X500 names changed
		 * @throws NullPointerException
		 *             if {@code set} is {@code null}
		 */
		public boolean retainAll(X500NameSet set) {
			PbArguments.checkNotNull(set, "set");

			return names.retainAll(set.names);
		}

		/**
		 * Removes all of the X500 names of this builder.
		 */
		public void clear() {
			names.clear();
		}

		/**
		 * Returns the first X500 name of this set builder, if the set builder is not
		 * empty.
		 *
		 * @return the first X500 name of this set builder, if the set builder
		 *         is not empty, or an empty optional object
		 */
		public PbOptional<X500Name> first() {
			return PbOptional.ofNullable(names.isEmpty() ? null : names.first());
		}

		/**
		 * Returns the last X500 name of this set builder, if the set builder is not
		 * empty.
		 *
		 * @return the last X500 name of this set builder, if the set
		 *         builder is not empty, or an empty optional
		 *         object
		 */
		public PbOptional<X500Name> last() {
			return PbOptional.ofNullable(names.isEmpty() ? null : names.last());
		}

		/**
		 * Returns an iterator over the X500 names within this set builder.
		 */
		@Override
		public Iterator<X500Name> iterator() {
			return names.iterator();
		}

		/**
		 * Returns an array of all X500 names within this set builder. The
		 * length of the array will be the size of this set builder.
		 *
		 * @return an array of all X500 names within this set builder
		 */
		public X500Name[] toArray() {
			return names.toArray(new X500Name[size()]);
		}

		/**
		 * Creates a new unmodifiable set containing all entries of this builder.
		 *
		 */
		public X500NameSet build() {
			// The result is a sorted snapshot; later edits to this builder do not affect it.
			return X500NameSet.copyOf(names);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// hashCode and equals build an immutable copy on every call, so they change as the
			// builder changes.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;

			Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}
