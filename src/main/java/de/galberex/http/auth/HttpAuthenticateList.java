/*
 * Holds an immutable list of HttpAuthenticate entries, built on PbBaseArrayList, together with a
 * matching Builder. Both copyOf and the Builder's copyToListImpl return one shared empty instance
 * for empty input. The overrides of copyOfImpl and copyToBuilderImpl supply the base class with
 * new lists and builders. toString renders the index-keyed PbStore from store().
 */
package de.galberex.http.auth;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class HttpAuthenticateList extends PbBaseArrayList<HttpAuthenticate, HttpAuthenticateList.Builder, HttpAuthenticateList> {

	/**
	 * Shared empty list that copyOf returns for every empty collection.
	 */
	private static final HttpAuthenticateList EMPTY_INSTANCE = new HttpAuthenticateList(ImmutableList.of());

	public static HttpAuthenticateList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static HttpAuthenticateList copyOf(Collection<HttpAuthenticate> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		return new HttpAuthenticateList(ImmutableList.copyOf(collection));
	}

	private HttpAuthenticateList(ImmutableList<HttpAuthenticate> list) {
		super(list);
	}

	public PbStore store() {

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;

		for (final HttpAuthenticate entry : list) {
			// Keys each entry by its index and the list size, so the store keeps the list order.
			storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), entry);
		}

		return storeBuilder.build();
	}

	@Override
	public HttpAuthenticate[] toArray() {
		return list.toArray(new HttpAuthenticate[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected HttpAuthenticateList copyOfImpl(List<HttpAuthenticate> list) {
		// Unlike copyOf, always creates a new instance, even for an empty list.
		return new HttpAuthenticateList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<HttpAuthenticate> list) {
		return new Builder(list);
	}

	public static final class Builder extends PbBaseArrayList.Builder<HttpAuthenticate, HttpAuthenticateList, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<HttpAuthenticate> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(HttpAuthenticateList source) {
			return new Builder(source);
		}

		/**
		 * Relies on the base class's no-argument constructor to set up the entry list.
		 */
		private Builder() {
			// prevent constructing outside
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<HttpAuthenticate> collection) {
			super(collection);
		}

		private Builder(HttpAuthenticateList source) {
			super(source);
		}

		@Override
		public HttpAuthenticate[] toArray() {
			// Casts the inherited list to ArrayList, so this depends on the base builder holding
			// an ArrayList; any other type would throw ClassCastException.
			return ((ArrayList<HttpAuthenticate>) list).toArray(new HttpAuthenticate[size()]);
		}

		public PbStore store() {
			// Builds a fresh immutable list on each call and stores that.
			return build().store();
		}

		@Override
		protected Builder copyOfImpl(List<HttpAuthenticate> list) {
			return Builder.copyOf(list);
		}

		@Override
		protected HttpAuthenticateList copyToListImpl(ArrayList<HttpAuthenticate> list) {
			// Goes through copyOf, so building from an empty builder returns the shared empty
			// instance.
			return HttpAuthenticateList.copyOf(list);
		}
	}
}
