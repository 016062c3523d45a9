/*
 * Holds the URL, headers and response options of one request and converts them to and from a
 * PbStore. store always writes the url, writes the headers only when the list is not empty, and
 * writes the response store depending on includeDefaults. restore requires the url and falls back
 * to an empty header list and to the default response options for any part that is missing.
 * Instances are made through the Builder and edited through newBuilder.
 */
package de.galberex.http.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.iri.Iri;

/**
 * Immutable options of one client request: the request URL, the request headers and the options
 * for reading the response.
 */
public final class HttpClientRequestOptions {

	/**
	 * The inverse of store(); a store without a valid url is rejected, the other keys keep their
	 * Builder defaults when missing.
	 */
	public static HttpClientRequestOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final Iri url;
	private final HttpHeaderList headers;
	private final HttpClientResponseOptions response;

	private int hash;

	private HttpClientRequestOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.url = builder.url;
		this.headers = builder.headers;
		this.response = builder.response;
	}

	public Iri getUrl() {
		return url;
	}

	public HttpHeaderList getHeaders() {
		return headers;
	}

	public HttpClientResponseOptions getResponse() {
		return response;
	}

	/**
	 * includeDefaults is passed on to the response options; the url is always written, the headers
	 * only when there are any.
	 */
	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Written in the IRI's string form; Builder.restore parses it back with Iri.fromString.
		storeBuilder.setValue(Values.URL.getAddress(), url.toString());
		if(!headers.isEmpty()) {
			storeBuilder.setStore(Stores.HEADERS.getAddress(), headers.store());
		}
		PbStore responseStore = response.store(includeDefaults);
		// With includeDefaults false, an empty response store is left out entirely; restore then
		// uses HttpClientResponseOptions.getDefaultInstance in its place.
		if(includeDefaults || !responseStore.isEmpty()) {
			storeBuilder.setStore(Stores.RESPONSE.getAddress(), responseStore);
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Same lazy caching as the other value types here: 0 means not computed, and a real hash
		// of 0 is recomputed on each call.
		int result = hash;
		if(result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + url.hashCode();
			result = prime * result + headers.hashCode();
			result = prime * result + response.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof HttpClientRequestOptions)) {
			return false;
		}
		HttpClientRequestOptions other = (HttpClientRequestOptions)obj;
		// Differing cached hashes prove the objects unequal; this is checked only when both sides
		// have computed theirs.
		if(hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		return url.equals(other.url) && headers.equals(other.headers) && response.equals(other.response);
	}

	@Override
	public String toString() {
		return store(false).toString();
	}

	public static final class Builder {

		public static Builder newInstance(Iri url) {
			return new Builder(url);
		}

		/**
		 * Throws IllegalArgumentException when url is no valid IRI.
		 */
		public static Builder newInstance(String url) {
			return new Builder(Iri.newInstance(url));
		}

		public static Builder copyOf(HttpClientRequestOptions source) {
			return new Builder(source);
		}

		/**
		 * The url is required; a store without a valid one throws IllegalArgumentException.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			// Iri.fromString receives the optional value exactly as read; an empty result is
			// rejected just below.
			PbOptional<Iri> url = Iri.fromString(store.getValue(Values.URL.getAddress()));
			if(!url.isPresent()) {
				throw new IllegalArgumentException("The store holds no valid url.");
			}
			Builder builder = newInstance(url.get());
			PbOptional<PbStore> headersStore = store.getStore(Stores.HEADERS.getAddress());
			if(headersStore.isPresent()) {
				builder.setHeaders(HttpHeaderList.restore(headersStore.get()));
			}
			PbOptional<PbStore> responseStore = store.getStore(Stores.RESPONSE.getAddress());
			if(responseStore.isPresent()) {
				builder.setResponse(HttpClientResponseOptions.restore(responseStore.get()));
			}
			return builder;
		}

		private Iri url;
		/**
		 * Defaults that build and restore keep when nothing else is set: no headers and the
		 * default response options.
		 */
		private HttpHeaderList headers = HttpHeaderList.getEmptyInstance();
		private HttpClientResponseOptions response = HttpClientResponseOptions.getDefaultInstance();

		private Builder(Iri url) {
			// Goes through setUrl, so a null url is rejected here as well.
			setUrl(url);
		}

		private Builder(HttpClientRequestOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.url = source.url;
			this.headers = source.headers;
			this.response = source.response;
		}

		public Iri getUrl() {
			return url;
		}

		public Builder setUrl(Iri url) {
			PbArguments.checkNotNull(url, "url");
			this.url = url;
			return this;
		}

		public Builder setUrl(String url) {
			return setUrl(Iri.newInstance(url));
		}

		public HttpHeaderList getHeaders() {
			return headers;
		}

		public Builder setHeaders(HttpHeaderList headers) {
			PbArguments.checkNotNull(headers, "headers");
			this.headers = headers;
			return this;
		}

		public Builder setHeaders(HttpHeader... headers) {
			// Varargs form; the given headers are put into a list with HttpHeaderList.of,
			// replacing any list set before.
			return setHeaders(HttpHeaderList.of(headers));
		}

		public HttpClientResponseOptions getResponse() {
			return response;
		}

		public Builder setResponse(HttpClientResponseOptions response) {
			PbArguments.checkNotNull(response, "response");
			this.response = response;
			return this;
		}

		public HttpClientRequestOptions build() {
			return new HttpClientRequestOptions(this);
		}

		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * Compares by building, so two Builders are equal when they would produce equal options.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) {
				return true;
			}
			if(!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder)obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	private enum Values implements PbStoreField {

		URL("url");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Keys of nested stores, unlike Values, whose key holds a single string.
	 */
	private enum Stores implements PbStoreField {

		HEADERS("headers"),
		RESPONSE("response");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
