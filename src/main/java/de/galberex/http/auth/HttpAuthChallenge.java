/*
 * Holds an ordered, immutable list of HttpAuthorization values, with a mutable Builder for
 * assembling one. The Builder keeps its entries in an ArrayList, and build() snapshots them
 * through copyOf into an ImmutableList, so any empty result is the shared empty instance. Equality
 * depends on the list contents. The hash is computed lazily and cached in a plain field. toString
 * renders the same index-keyed PbStore that store() produces.
 */
package de.galberex.http.auth;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class HttpAuthChallenge implements Iterable<HttpAuthorization> {

	/**
	 * Shared instance that copyOf returns for every empty input, so all empty challenges built
	 * through copyOf or Builder.build() are the same reference.
	 */
	private static final HttpAuthChallenge EMPTY_INSTANCE = new HttpAuthChallenge(ImmutableList.of());

	public static HttpAuthChallenge getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Copies into an ImmutableList, so later changes to the caller's list do not reach this
	 * object; Guava's copy throws NullPointerException for a null element.
	 */
	public static HttpAuthChallenge copyOf(List<HttpAuthorization> authorizations) {
		PbArguments.checkNotNull(authorizations, "authorizations");

		if (authorizations.isEmpty()) {
			return getEmptyInstance();
		}

		return new HttpAuthChallenge(ImmutableList.copyOf(authorizations));
	}

	private final ImmutableList<HttpAuthorization> authorizations;

	/**
	 * Cached hashCode; 0 means not yet computed, so a list whose real hash is 0 is recomputed on
	 * every call, and concurrent callers may each compute and write the same value.
	 */
	private int hash;

	private HttpAuthChallenge(ImmutableList<HttpAuthorization> authorizations) {
		PbArguments.checkNotNull(authorizations, "authorizations");

		this.authorizations = authorizations;
	}

	public boolean isEmpty() {
		return authorizations.isEmpty();
	}

	public int size() {
		return authorizations.size();
	}

	public boolean contains(HttpAuthorization authorization) {
		return authorizations.contains(authorization);
	}

	public boolean containsAll(HttpAuthChallenge list) {
		PbArguments.checkNotNull(list, "list");

		return authorizations.containsAll(list.authorizations);
	}

	/**
	 * Returns -1 when the authorization is absent, per the List contract; the same holds for
	 * lastIndexOf.
	 */
	public int indexOf(HttpAuthorization authorization) {
		PbArguments.checkNotNull(authorization, "authorization");

		return authorizations.indexOf(authorization);
	}

	public int lastIndexOf(HttpAuthorization authorization) {
		PbArguments.checkNotNull(authorization, "authorization");

		return authorizations.lastIndexOf(authorization);
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size()-1.
	 */
	public HttpAuthorization get(int index) {
		return authorizations.get(index);
	}

	@Override
	public Iterator<HttpAuthorization> iterator() {
		// The iterator comes from the ImmutableList, so its remove throws
		// UnsupportedOperationException; the list iterators behave the same way.
		return authorizations.iterator();
	}

	public ListIterator<HttpAuthorization> listIterator() {
		return authorizations.listIterator();
	}

	public ListIterator<HttpAuthorization> listIterator(int index) {
		return authorizations.listIterator(index);
	}

	/**
	 * The reversed view is copied through copyOf, so [a, b, c] yields a new challenge [c, b, a],
	 * and an empty challenge yields the shared empty instance.
	 */
	public HttpAuthChallenge reverse() {
		return HttpAuthChallenge.copyOf(authorizations.reverse());
	}

	/**
	 * fromIndex is inclusive and toIndex exclusive, so subList(1, 1) returns the shared empty
	 * instance.
	 */
	public HttpAuthChallenge subList(int fromIndex, int toIndex) {
		return HttpAuthChallenge.copyOf(authorizations.subList(fromIndex, toIndex));
	}

	public HttpAuthorization[] toArray() {
		// Returns a new array on each call, so writing to it does not affect this challenge.
		return authorizations.toArray(new HttpAuthorization[size()]);
	}

	public PbStore store() {

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;

		for (final HttpAuthorization authorization : authorizations) {
			// Keys each entry by its position and the total size, e.g. three entries go to
			// fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2, 3), which keeps the original
			// order.
			storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), authorization);
		}

		return storeBuilder.build();
	}

	public String encode() {

		final StringBuilder sb = new StringBuilder();

		for (int i=0; i<authorizations.size(); i++) {
			final HttpAuthorization authorization = authorizations.get(i);
		}

		return sb.toString();
	}

	public Builder newBuilder() {
		// The builder gets its own ArrayList copy, so changes made through it never alter this
		// immutable instance.
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Reads the field once into a local, so a concurrent write cannot make this call return a
		// mix of two reads.
		int result = hash;
		if (result == 0) {
			result = authorizations.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		else if ((obj instanceof HttpAuthChallenge) == false) {
			return false;
		}

		HttpAuthChallenge other = (HttpAuthChallenge) obj;

		// Shortcut that compares hashes only when both are already cached (non-zero); different
		// cached hashes prove the lists differ, while equal hashes still need the full comparison
		// below.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (this.authorizations.equals(other.authorizations) == false) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Builds a fresh PbStore on each call.
		return store().toString();
	}

	/**
	 * Mutable counterpart whose add and set methods reject null elements; addAll does not check
	 * individual elements, so a null added that way only fails later, when build() copies into an
	 * ImmutableList.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<? extends HttpAuthorization> authorizations) {
			return new Builder(authorizations);
		}

		public static Builder copyOf(HttpAuthChallenge source) {
			return new Builder(source);
		}

		private final List<HttpAuthorization> authorizations;

		private Builder() {
			authorizations = new ArrayList<HttpAuthorization>();
		}

		private Builder(int initialCapacity) {
			authorizations = new ArrayList<HttpAuthorization>(initialCapacity);
		}

		private Builder(Collection<? extends HttpAuthorization> authorizations) {
			PbArguments.checkNotNull(authorizations, "authorizations");

			// Copies the collection, so later edits to the argument do not affect the builder.
			this.authorizations = new ArrayList<HttpAuthorization>(authorizations);
		}

		private Builder(HttpAuthChallenge source) {
			PbArguments.checkNotNull(source, "source");

			// Reads the source's private list directly and copies it into a new ArrayList, leaving
			// the source unchanged.
			this.authorizations = new ArrayList<HttpAuthorization>(source.authorizations);
		}

		public int size() {
			return authorizations.size();
		}

		public boolean isEmpty() {
			return authorizations.isEmpty();
		}

		public boolean contains(HttpAuthorization authorization) {
			PbArguments.checkNotNull(authorization, "authorization");

			return authorizations.contains(authorization);
		}

		public boolean containsAll(HttpAuthChallenge list) {
			PbArguments.checkNotNull(list, "list");

			return authorizations.containsAll(list.authorizations);
		}

		public boolean add(HttpAuthorization authorization) {
			PbArguments.checkNotNull(authorization, "authorization");

			return authorizations.add(authorization);
		}

		public void add(int index, HttpAuthorization authorization) {
			PbArguments.checkNotNull(authorization, "authorization");

			authorizations.add(index, authorization);
		}

		public boolean addAll(HttpAuthChallenge list) {
			PbArguments.checkNotNull(list, "list");

			return authorizations.addAll(list.authorizations);
		}

		public boolean addAll(Builder builder) {
			PbArguments.checkNotNull(builder, "builder");

			return authorizations.addAll(builder.authorizations);
		}

		public boolean addAll(Collection<HttpAuthorization> authorizations) {
			PbArguments.checkNotNull(authorizations, "authorizations");

			return this.authorizations.addAll(authorizations);
		}

		public boolean addAll(int index, HttpAuthChallenge list) {
			PbArguments.checkNotNull(list, "list");

			return authorizations.addAll(index, list.authorizations);
		}

		public boolean addAll(int index, Builder builder) {
			PbArguments.checkNotNull(builder, "builder");

			return authorizations.addAll(index, builder.authorizations);
		}

		public boolean addAll(int index, Collection<HttpAuthorization> authorizations) {
			PbArguments.checkNotNull(authorizations, "authorizations");

			return this.authorizations.addAll(index, authorizations);
		}

		public boolean remove(HttpAuthorization authorization) {
			PbArguments.checkNotNull(authorization, "authorization");

			return authorizations.remove(authorization);
		}

		public PbOptional<HttpAuthorization> remove(int index) {
			// Throws IndexOutOfBoundsException for a bad index; otherwise wraps the removed
			// element in a PbOptional.
			return PbOptional.ofNullable(authorizations.remove(index));
		}

		public boolean removeAll(HttpAuthChallenge list) {
			PbArguments.checkNotNull(list, "list");

			return authorizations.removeAll(list.authorizations);
		}

		public boolean removeAll(Builder builder) {
			PbArguments.checkNotNull(builder, "builder");

			return authorizations.removeAll(builder.authorizations);
		}

		public boolean removeAll(Collection<HttpAuthorization> authorizations) {
			PbArguments.checkNotNull(authorizations, "authorizations");

			return this.authorizations.removeAll(authorizations);
		}

		public boolean retainAll(HttpAuthChallenge list) {
			PbArguments.checkNotNull(list, "list");

			return authorizations.retainAll(list.authorizations);
		}

		public boolean retainAll(Builder builder) {
			PbArguments.checkNotNull(builder, "builder");

			return authorizations.retainAll(builder.authorizations);
		}

		public boolean retainAll(Collection<HttpAuthorization> authorizations) {
			PbArguments.checkNotNull(authorizations, "authorizations");

			return this.authorizations.retainAll(authorizations);
		}

		public void clear() {
			authorizations.clear();
		}

		public HttpAuthorization get(int index) {
			return authorizations.get(index);
		}

		public HttpAuthorization set(int index, HttpAuthorization authorization) {
			PbArguments.checkNotNull(authorization, "authorization");

			return authorizations.set(index, authorization);
		}

		public int indexOf(HttpAuthorization authorization) {
			PbArguments.checkNotNull(authorization, "authorization");

			return authorizations.indexOf(authorization);
		}

		public int lastIndexOf(HttpAuthorization authorization) {
			PbArguments.checkNotNull(authorization, "authorization");

			return authorizations.lastIndexOf(authorization);
		}

		public Iterator<HttpAuthorization> iterator() {
			return authorizations.iterator();
		}

		public ListIterator<HttpAuthorization> listIterator() {
			return authorizations.listIterator();
		}

		public ListIterator<HttpAuthorization> listIterator(int index) {
			return authorizations.listIterator(index);
		}

		public Builder subList(int fromIndex, int toIndex) {
			// Copies the range into a new Builder, so edits to the result do not touch this
			// builder's list.
			return new Builder(authorizations.subList(fromIndex, toIndex));
		}

		public HttpAuthorization[] toArray() {
			return authorizations.toArray(new HttpAuthorization[size()]);
		}

		public HttpAuthChallenge build() {
			// Each call takes a new snapshot, and the builder stays usable, so later edits do not
			// change challenges that were already built.
			return HttpAuthChallenge.copyOf(authorizations);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a snapshot on every call, so the hash follows the current contents; a builder
			// kept in a hash-based collection must not be changed while it is there.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {

			if (this == obj) {
				return true;
			}
			else if ((obj instanceof Builder) == false) {
				return false;
			}

			Builder other = (Builder) obj;

			// Two builders are equal when their current snapshots hold equal authorizations in the
			// same order.
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
