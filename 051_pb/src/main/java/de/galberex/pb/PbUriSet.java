/*
 * An immutable sorted set of URIs, backed by a Guava ImmutableSortedSet, with a mutable
 * TreeSet-based Builder for edits. Every empty result from the factories is the shared empty
 * instance. Builder.build goes back through copyOf, so sets made either way compare by their
 * contents. A set is written to a PbStore as one value per URI in sorted order. restore reads
 * those values back through a Builder, parsing each string as a URI again.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSortedSet;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class PbUriSet implements Iterable<URI> {

	private static final PbUriSet EMPTY_INSTANCE;
	static {
		EMPTY_INSTANCE = new PbUriSet(ImmutableSortedSet.<URI>of());
	}

	public static PbUriSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static PbUriSet newInstance(URI... uris) {
		PbArguments.checkNotNull(uris, "uris");
		// An empty varargs call reuses the shared instance instead of allocating; duplicate
		// arguments collapse in the copy.
		if (uris.length == 0) {
			return getEmptyInstance();
		} else {
			return new PbUriSet(ImmutableSortedSet.copyOf(uris));
		}
	}

	public static PbUriSet copyOf(Iterable<URI> uris) {
		PbArguments.checkNotNull(uris, "uris");
		// An Iterable has no cheap emptiness check, so the copy is made first and dropped if it
		// turns out empty.
		ImmutableSortedSet<URI> immutableSortedSet = ImmutableSortedSet.copyOf(uris);
		if (immutableSortedSet.isEmpty()) {
			return getEmptyInstance();
		}
		return new PbUriSet(immutableSortedSet);
	}

	public static PbUriSet copyOf(Collection<URI> uris) {
		PbArguments.checkNotNull(uris, "uris");
		if (uris.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new PbUriSet(ImmutableSortedSet.copyOf(uris));
		}
	}

	public static PbUriSet restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final ImmutableSortedSet<URI> uris;

	private PbUriSet(ImmutableSortedSet<URI> uris) {
		PbArguments.checkNotNull(uris, "uris");

		this.uris = uris;
	}

	public boolean isEmpty() {
		return uris.isEmpty();
	}

	public int size() {
		return uris.size();
	}

	public boolean contains(URI uri) {
		return uris.contains(uri);
	}

	public boolean containsAll(PbUriSet set) {
		PbArguments.checkNotNull(set, "set");
		return uris.containsAll(set.uris);
	}

	/**
	 * On an empty set this throws NoSuchElementException, as SortedSet.first does.
	 */
	public URI first() {
		return uris.first();
	}

	public URI last() {
		return uris.last();
	}

	@Override
	public Iterator<URI> iterator() {
		return uris.iterator();
	}

	/**
	 * The range is half-open: fromElement is included and toElement excluded. The result is a new
	 * PbUriSet, not a view.
	 */
	public PbUriSet subSet(URI fromElement, URI toElement) {
		return copyOf(uris.subSet(fromElement, toElement));
	}

	public URI[] toArray() {
		return uris.toArray(new URI[size()]);
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (URI uri : uris) {
			// Each address is derived from the position and the total size. Iteration follows URI
			// ordering, so equal sets store identically.
			storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), uri);
		}
		return storeBuilder.build();
	}

	public PbUriSet.Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		return uris.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbUriSet)) {
			return false;
		}
		PbUriSet other = (PbUriSet) obj;
		if (!uris.equals(other.uris)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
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

		public static Builder copyOf(PbUriSet source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			// Only the store's values are read; the TreeSet sorts them again whatever their stored
			// order.
			for (String uriStr : store.values()) {
				URI uri;
				try {
					uri = new URI(uriStr);
				} catch (URISyntaxException e) {
					// Strings that do not parse as URIs are skipped without any error, so a
					// restored set can be smaller than the stored one.
					continue;
				}
				builder.add(uri);
			}
			return builder;
		}

		private final SortedSet<URI> uris;

		private Builder() {
			uris = new TreeSet<URI>();
		}

		private Builder(Iterable<? extends URI> uris) {
			PbArguments.checkNotNull(uris, "uris");

			this.uris = new TreeSet<URI>();
			int i = 0;
			for (URI uri : uris) {
				// Each element is checked with its position in the name, so a null third element
				// is reported as uris[2].
				PbArguments.checkNotNull(uri, "uris[" + i + "]");
				this.uris.add(uri);
				++i;
			}
		}

		private Builder(Collection<? extends URI> uris) {
			PbArguments.checkNotNull(uris, "uris");

			this.uris = new TreeSet<URI>(uris);
		}

		private Builder(PbUriSet source) {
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

		public boolean containsAll(PbUriSet set) {
			PbArguments.checkNotNull(set, "set");
			return uris.containsAll(set.uris);
		}

		public boolean add(URI uri) {
			PbArguments.checkNotNull(uri, "uri");
			return uris.add(uri);
		}

		public boolean addAll(PbUriSet set) {
			PbArguments.checkNotNull(set, "set");
			return uris.addAll(set.uris);
		}

		public boolean remove(URI uri) {
			PbArguments.checkNotNull(uri, "uri");
			return uris.remove(uri);
		}

		public boolean removeAll(PbUriSet set) {
			PbArguments.checkNotNull(set, "set");
			return uris.removeAll(set.uris);
		}

		public boolean retainAll(PbUriSet set) {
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
		 * ImmutableSortedSet.copyOf copies the TreeSet, so later edits to the builder do not
		 * affect the built set.
		 */
		public PbUriSet build() {
			return PbUriSet.copyOf(uris);
		}

		@Override
		public String toString() {
			// Builds a full snapshot just to render it.
			return build().toString();
		}

	}

}
