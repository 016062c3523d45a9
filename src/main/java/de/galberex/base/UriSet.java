package de.galberex.base;

import com.google.common.collect.ImmutableSortedSet;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

/**
 * Immutable sorted set of URIs in natural URI order; every empty result shares one instance.
 */
public final class UriSet implements Iterable<URI> {

	private static final UriSet EMPTY_INSTANCE = new UriSet(ImmutableSortedSet.of());

	private final ImmutableSortedSet<URI> uris;

	public static UriSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static UriSet newInstance(URI... uris) {
		PbArguments.checkNotNull(uris, "uris");

		// An empty array returns the shared empty instance instead of allocating a new set.
		if (uris.length == 0)
			return getEmptyInstance();

		return new UriSet(ImmutableSortedSet.copyOf(uris));
	}

	public static UriSet copyOf(Iterable<URI> uris) {
		PbArguments.checkNotNull(uris, "uris");

		// Copy first, because an Iterable can only be tested for emptiness by iterating it.
		ImmutableSortedSet<URI> immutableSortedSet = ImmutableSortedSet.copyOf(uris);
		if (immutableSortedSet.isEmpty())
			return getEmptyInstance();

		return new UriSet(immutableSortedSet);
	}

	public static UriSet copyOf(Collection<URI> uris) {
		PbArguments.checkNotNull(uris, "uris");

		if (uris.isEmpty())
			return getEmptyInstance();

		return new UriSet(ImmutableSortedSet.copyOf(uris));
	}

	/**
	 * Restores a number of {@link URI}s from the values of a {@link Store}.
	 *
	 * <p>The addresses of the values are ignored.
	 *
	 * <p>Whenever a {@link URI} cannot be parsed from the {@link Store}
	 * it is skipped without errors.
	 *
	 * @see Store#values()
	 * @see Builder#restore(Store)
	 */
	public static UriSet restore(PbStore store) {
		// Unparseable values are dropped silently, so the result can be smaller than the store.
		return Builder.restore(store).build();
	}

	private UriSet(ImmutableSortedSet<URI> uris) {
		PbArguments.checkNotNull(uris, "uris");

		this.uris = uris;
	}

	/**
	 * Tells whether this set contains no {@link URI}s.
	 */
	public boolean isEmpty() {
		return uris.isEmpty();
	}

	/**
	 * Returns the number of {@link URI}s in this set.
	 */
	public int size() {
		return uris.size();
	}

	/**
	 * Tells whether or not the specified {@link URI} is contained in this set.
	 */
	public boolean contains(URI uri) {
		return uris.contains(uri);
	}

	/**
	 * Tells whether or not all of the {@link URI}s in the specified set are contained in this
	 * set.
	 */
	public boolean containsAll(UriSet set) {
		PbArguments.checkNotNull(set, "set");

		return uris.containsAll(set.uris);
	}

	/**
	 * Returns the first {@link URI} in this set.
	 *
	 * @throws NoSuchElementException If this set is empty
	 */
	public URI first() {
		return uris.first();
	}

	/**
	 * Returns the last {@link URI} in this set.
	 *
	 * @throws NoSuchElementException If this set is empty
	 */
	public URI last() {
		return uris.last();
	}

	/**
	 * Returns an iterator over the {@link URI}s in this set. The iterator
	 * traverses the {@link URI}s in ascending order of their natural ordering
	 * as specified by their {@link URI#compareTo(URI)} implementations.
	 */
	@Override
	public Iterator<URI> iterator() {
		return uris.iterator();
	}

	/**
	 * Returns a new set of the elements of this set that range from <code>fromElement</code>, inclusive,
	 * to <code>toElement</code>, exclusive.  (If <code>fromElement</code> and <code>toElement</code> are
	 * equal, the returned set is empty.)
	 *
	 * @param fromElement low endpoint (inclusive) of the subset
	 * @param toElement   high endpoint (exclusive) of the subset
	 * @return the elements of the specified range within this set
	 * @throws IllegalArgumentException if <code>fromElement</code> is greater than <code>toElement</code>.
	 */
	public UriSet subSet(URI fromElement, URI toElement) {
		// The range is half-open; copyOf turns an empty range into the shared empty instance.
		return copyOf(uris.subSet(fromElement, toElement));
	}

	/**
	 * Returns an array containing all of the {@link URI}s in this set, in
	 * ascending order.
	 */
	public URI[] toArray() {
		return uris.toArray(new URI[size()]);
	}

	/**
	 * Returns a store with the members of this set as values, addressed by
	 * their index in ascending order and the count of members.
	 *
	 * @see #restore(Store)
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;

		for (URI uri : uris) {
			// Each address is derived from the index and the total count, e.g. three URIs give
			// index 0, 1 and 2 out of 3.
			storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), uri);
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		return uris.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof UriSet)) {
			return false;
		}

		UriSet other = (UriSet) obj;

		if (!uris.equals(other.uris))
			return false;

		return true;
	}

	@Override
	public String toString() {
		// Rendered through the store form, so the text matches what store() would persist.
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(Iterable<? extends URI> uris) {
			return new Builder(uris);
		}

		public static Builder copyOf(Collection<? extends URI> uris) {
			return new Builder(uris);
		}

		public static Builder copyOf(UriSet source) {
			return new Builder(source);
		}

		/**
		 * @see UriSet#restore(Store)
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = Builder.newInstance();

			// A value that fails URI parsing is skipped with continue rather than failing the
			// whole restore.
			for (String uriStr : store.values()) {
				URI uri;
				try {
					uri = new URI(uriStr);
				} catch (URISyntaxException e) {
					continue;
				}

				builder.add(uri);
			}

			return builder;
		}

		private final SortedSet<URI> uris;

		private Builder() {
			this.uris = new TreeSet<URI>();
		}

		/**
		 * Nulls are rejected one by one so the message names the offending position, e.g.
		 * "uris[2]".
		 */
		private Builder(Iterable<? extends URI> uris) {
			PbArguments.checkNotNull(uris, "uris");

			this.uris = new TreeSet<URI>();

			int i = 0;
			for (URI uri : uris) {
				PbArguments.checkNotNull(uri, "uris[" + i + "]");
				this.uris.add(uri);
				++i;
			}
		}

		/**
		 * Unlike the Iterable constructor, no element is checked for null here.
		 */
		private Builder(Collection<? extends URI> uris) {
			PbArguments.checkNotNull(uris, "uris");

			this.uris = new TreeSet<URI>(uris);
		}

		private Builder(UriSet source) {
			PbArguments.checkNotNull(source, "source");

			this.uris = new TreeSet<URI>(source.uris);
		}

		public int size() {
			return uris.size();
		}

		public boolean isEmpty() {
			return uris.isEmpty();
		}

		public boolean contains(URI uri) {
			PbArguments.checkNotNull(uri, "uri");

			return uris.contains(uri);
		}

		public boolean containsAll(UriSet set) {
			PbArguments.checkNotNull(set, "set");

			return uris.containsAll(set.uris);
		}

		public boolean add(URI uri) {
			PbArguments.checkNotNull(uri, "uri");

			return uris.add(uri);
		}

		public boolean addAll(UriSet set) {
			PbArguments.checkNotNull(set, "set");

			return uris.addAll(set.uris);
		}

		public boolean remove(URI uri) {
			PbArguments.checkNotNull(uri, "uri");

			return uris.remove(uri);
		}

		public boolean removeAll(UriSet set) {
			PbArguments.checkNotNull(set, "set");

			return uris.removeAll(set.uris);
		}

		public boolean retainAll(UriSet set) {
			PbArguments.checkNotNull(set, "set");

			return uris.retainAll(set.uris);
		}

		public void clear() {
			uris.clear();
		}

		public URI first() {
			return uris.first();
		}

		public URI last() {
			return uris.last();
		}

		public Iterator<URI> iterator() {
			return uris.iterator();
		}

		public URI[] toArray() {
			return uris.toArray(new URI[size()]);
		}

		/**
		 * Copies the builder, so later changes to the builder do not affect the built set.
		 */
		public UriSet build() {
			return UriSet.copyOf(uris);
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

}
