/*
 * Holds HTTP headers as an immutable list built on PbBaseArrayList, with a mutable Builder that
 * offers the same name lookups over its working list. The list and its Builder both run their
 * lookups through three private static helpers that take a plain list, so both give the same
 * answers. Lists come from of(), copyOf(), a Builder, or restore(), which reads one nested store
 * per header. store() writes them back under index addresses, and toString() prints that stored
 * form.
 */
package de.galberex.http.client;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Immutable list of HTTP headers with case-insensitive lookup by name; duplicate names are kept in
 * order.
 */
public final class HttpHeaderList extends PbBaseArrayList<HttpHeader, HttpHeaderList.Builder, HttpHeaderList> {

	/**
	 * Mutable counterpart used to assemble a list; the base class calls copyOfImpl and
	 * copyToListImpl so that copies and built lists have these concrete types.
	 */
	public static final class Builder extends PbBaseArrayList.Builder<HttpHeader, HttpHeaderList, HttpHeaderList.Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<HttpHeader> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(HttpHeaderList source) {
			return new Builder(source);
		}

		/**
		 * Entries that fail to restore are dropped, so the result may hold fewer headers than the
		 * store has entries.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			// Capacity is sized to the number of stored entries, which is the most headers this
			// builder can receive.
			Builder builder = newInstance(store.stores().size());
			for(PbStore headerStore : store.stores()) {
				try {
					builder.add(HttpHeader.restore(headerStore));
				} catch(PbRestorationException e) {
					// Intentionally ignored
				}
			}
			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<HttpHeader> collection) {
			super(collection);
		}

		private Builder(HttpHeaderList source) {
			super(source);
		}

		public final PbOptional<HttpHeader> getFirstByName(String name) {
			// Reads the builder's current contents, so the lookup sees every header added so far;
			// a miss gives an empty optional rather than null.
			return PbOptional.ofNullable(HttpHeaderList.getFirstByName(list, name));
		}

		public final PbOptional<HttpHeader> getLastByName(String name) {
			return PbOptional.ofNullable(HttpHeaderList.getLastByName(list, name));
		}

		public final HttpHeaderList getByName(String name) {
			return HttpHeaderList.getByName(list, name);
		}

		public final HttpHeader getFirstByNameOrFail(String name) throws HttpClientMissingHeaderException {
			HttpHeader result = HttpHeaderList.getFirstByName(list, name);
			if(result == null) {
				// Thrown with the searched name when no header matches, for callers that need the
				// header to be present instead of checking an optional.
				throw new HttpClientMissingHeaderException(name);
			}
			return result;
		}

		public final HttpHeader getLastByNameOrFail(String name) throws HttpClientMissingHeaderException {
			HttpHeader result = HttpHeaderList.getLastByName(list, name);
			if(result == null) {
				throw new HttpClientMissingHeaderException(name);
			}
			return result;
		}

		@Override
		public HttpHeader[] toArray() {
			// Passing an array of exact size lets toArray fill that array instead of allocating
			// another.
			return this.list.toArray(new HttpHeader[this.size()]);
		}

		public PbStore store() {
			// Builds a list first, so the stored form is exactly what HttpHeaderList.store()
			// writes.
			return build().store();
		}

		@Override
		protected Builder copyOfImpl(List<HttpHeader> list) {
			// Base-class hook that copies the given list into a new, independent builder.
			return copyOf(list);
		}

		@Override
		protected HttpHeaderList copyToListImpl(ArrayList<HttpHeader> list) {
			// Base-class hook that turns the builder's working list into an immutable list;
			// through copyOf, empty input yields the shared empty instance.
			return HttpHeaderList.copyOf(list);
		}
	}

	/**
	 * Shared empty list, returned by of() and copyOf() for empty input instead of allocating a new
	 * one.
	 */
	private static final HttpHeaderList EMPTY_INSTANCE = new HttpHeaderList(ImmutableList.of());

	public static HttpHeaderList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static HttpHeaderList of(HttpHeader... headers) {
		PbArguments.checkNotNull(headers, "headers");
		if(headers.length == 0) {
			return getEmptyInstance();
		}
		// ImmutableList.copyOf rejects null elements with a NullPointerException, so a null header
		// fails here.
		return new HttpHeaderList(ImmutableList.copyOf(headers));
	}

	public static HttpHeaderList copyOf(Collection<HttpHeader> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if(collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new HttpHeaderList(ImmutableList.copyOf(collection));
	}

	public static HttpHeaderList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Linear scan that returns the first match in list order, or null; the public methods turn
	 * null into an empty optional or an exception.
	 */
	private static final HttpHeader getFirstByName(List<HttpHeader> list, String name) {
		for(int i = 0; i < list.size(); i++) {
			HttpHeader header = list.get(i);
			// Header names are compared ignoring case, so "Content-Type" matches "content-type".
			if(header.getName().equalsIgnoreCase(name)) {
				return header;
			}
		}
		return null;
	}

	private static final HttpHeader getLastByName(List<HttpHeader> list, String name) {
		// Walks backwards, so with duplicate names the header added last wins.
		for(int i = list.size() - 1; i >= 0; i--) {
			HttpHeader header = list.get(i);
			if(header.getName().equalsIgnoreCase(name)) {
				return header;
			}
		}
		return null;
	}

	/**
	 * Returns every header with the name, in list order; an empty list when none match.
	 */
	private static final HttpHeaderList getByName(List<HttpHeader> list, String name) {
		Builder result = Builder.newInstance();
		for(int i = 0; i < list.size(); i++) {
			HttpHeader header = list.get(i);
			if(header.getName().equalsIgnoreCase(name)) {
				result.add(header);
			}
		}
		return result.build();
	}

	private HttpHeaderList(ImmutableList<HttpHeader> list) {
		super(list);
	}

	public final PbOptional<HttpHeader> getFirstByName(String name) {
		return PbOptional.ofNullable(getFirstByName(list, name));
	}

	public final PbOptional<HttpHeader> getLastByName(String name) {
		return PbOptional.ofNullable(getLastByName(list, name));
	}

	/**
	 * Returns a new list holding only the matching headers; the receiver is left unchanged.
	 */
	public final HttpHeaderList getByName(String name) {
		return getByName(list, name);
	}

	public final HttpHeader getFirstByNameOrFail(String name) throws HttpClientMissingHeaderException {
		HttpHeader result = getFirstByName(list, name);
		if(result == null) {
			throw new HttpClientMissingHeaderException(name);
		}
		return result;
	}

	public final HttpHeader getLastByNameOrFail(String name) throws HttpClientMissingHeaderException {
		HttpHeader result = getLastByName(list, name);
		if(result == null) {
			throw new HttpClientMissingHeaderException(name);
		}
		return result;
	}

	public final HttpHeaderList getByNameOrFail(String name) {
		return getByName(list, name);
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Counts headers in iteration order, so the store addresses follow list order.
		int index = 0;
		for(HttpHeader header : list) {
			// Each header is stored under its index, with the list size passed in as well; for 3
			// headers the indexes are 0, 1 and 2.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), header.store());
		}
		return storeBuilder.build();
	}

	@Override
	public HttpHeader[] toArray() {
		return list.toArray(new HttpHeader[this.size()]);
	}

	@Override
	public String toString() {
		// Prints the stored form, with one nested store per header.
		return store().toString();
	}

	@Override
	protected HttpHeaderList copyOfImpl(List<HttpHeader> list) {
		// Base-class hook for operations that produce a new list; unlike copyOf, it does not map
		// empty input to the shared instance.
		return new HttpHeaderList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<HttpHeader> list) {
		// The ImmutableList goes to the Builder's collection constructor, which starts a mutable
		// copy that the caller can change.
		return new Builder(list);
	}
}
