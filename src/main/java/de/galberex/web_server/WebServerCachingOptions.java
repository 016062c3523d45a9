package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringList;

/**
 * The WebServer caching options class {@link WebServerCachingOptions}. Use these options to disable caching for special
 * files.
 */
public final class WebServerCachingOptions {

	

	/**
	 * The memoized default instance.
	 */
	private static final WebServerCachingOptions DEFAULT_INSTANCE = new WebServerCachingOptions(Builder.newInstance());

	/**
	 * Returns the memoized default instance.
	 *
	 * @return The memoized default instance.
	 */
	public static WebServerCachingOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}													// getDefaultInstance()

	/**
	 * Restores an instance from a persistent {@code store}.
	 *
	 * @param store
	 * 		The persistent store. Must not be {@code null}.
	 *
	 * @return The new instance.
	 *
	 * @throws NullPointerException
	 * 		Thrown if {@code store} is {@code null}.
	 */
	public static WebServerCachingOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}							// restore(PbStore)

	/**
	 * Creates a new instance based on values from {@code builder}.
	 *
	 * @param builder
	 * 		The instance {@link Builder builder}. Must not be {@code null}.
	 *
	 * @throws NullPointerException
	 * 		Thrown if {@code builder} is {@code null}.
	 */
	private WebServerCachingOptions(Builder builder) {

		PbArguments.checkNotNull(builder, "builder");

		noCacheRegularExpressions = builder.noCacheRegularExpressions;

	}														// WebServerCachingOptions(Builder)

	private final PbStringList noCacheRegularExpressions;

	/**
	 * Returns the regular expression patterns denoting no caching. The default value is an empty list which means to
	 * allow any caching.
	 *
	 * @return The regular expression patterns denoting no caching. Never {@code null}. The default
	 * 		value is an empty list.
	 */
	// BEGIN noCacheRegularExpressions
	public PbStringList getNoCacheRegularExpressions() {

		return noCacheRegularExpressions;

	}														// getNoCacheRegularExpressions()

	// END noCacheRegularExpressions

	public PbStore store() {

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// An empty list is not written. Restore treats a missing entry as the empty default, so
		// store and restore round-trip.
		if (!noCacheRegularExpressions.isEmpty())
			storeBuilder.setStore(Stores.NO_CACHE_REGULAR_EXPERSSIONS.getAddress(),
					noCacheRegularExpressions.store());

		return storeBuilder.build();

	}														// store()

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}														// newBuilder()

	//---Object methods--------------------------------------------------------

	/**
	 * Caches the hash code.
	 */
	private int hash;

	@Override
	public int hashCode() {

		int result = hash;
		if (result == 0) {

			final int prime = 31;
			result = 1;
			// 31 * 1 + h(list), so only the expression list decides the hash. A value of 0 is
			// recomputed on every call.
			result = prime * result + noCacheRegularExpressions.hashCode();

			hash = result;

		}

		return result;
	}														// hashCode()

	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;

		if (!(obj instanceof WebServerCachingOptions))
			return false;

		final WebServerCachingOptions other = (WebServerCachingOptions) obj;

		// Only hashes that are already cached (non-zero) can short-cut the comparison.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;

		if (!noCacheRegularExpressions.equals(other.noCacheRegularExpressions))
			return false;

		return true;
	}														// equals(Object)

	@Override
	public String toString() {
		// The text form is the store form, so with the default options it is an empty store.
		return store().toString();
	}														// toString()

	// END Object methods

	//--------------------------------------------------------------------------

	/**
	 * The instance {@link Builder builder}.
	 */
	public static final class Builder {

		/**
		 * Creates a new empty instance.
		 *
		 * @return The new instance. Never {@code null}.
		 */
		public static Builder newInstance() {
			return new Builder();
		}							// newInstance()

		/**
		 * Creates a builder instance initialized with the values of {@code source}.
		 *
		 * @param source
		 * 		The source instance. Must not be {@code null}.
		 *
		 * @return The new builder instance. Never {@code null}.
		 */
		public static Builder copyOf(WebServerCachingOptions source) {
			return new Builder(source);
		}							// copyOf(WebServerCachingOptions)

		/**
		 * Restores an instance from a persistent {@code store}.
		 *
		 * @param store
		 * 		The persistent store. Must not be {@code null}.
		 *
		 * @return The new instance.
		 *
		 * @throws NullPointerException
		 * 		Thrown if {@code store} is {@code null}.
		 */
		public static Builder restore(PbStore store) {

			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// The expression strings are not checked here. Invalid ones fail only when
			// WebServerCachingHandler compiles them.
			PbOptional<PbStore> noCacheRegularExpressionsStore = store.getStore(Stores.NO_CACHE_REGULAR_EXPERSSIONS.getAddress());
			if (noCacheRegularExpressionsStore.isPresent())
				builder.setNoCacheRegularExpressions(PbStringList.restore(noCacheRegularExpressionsStore.get()));

			return builder;
		}									// restore(PbStore)

		/**
		 * Empty builder.
		 */
		private Builder() {

			// An empty list means no URI is excluded from caching.
			noCacheRegularExpressions = PbStringList.getEmptyInstance();

		}										// Builder()

		/**
		 * Creates a new builder from {@code source}.
		 *
		 * @param source
		 * 		The source instance. Must not be {@code null}.
		 *
		 * @throws NullPointerException
		 * 		Thrown if {@code source} is {@code null}.
		 */
		private Builder(WebServerCachingOptions source) {

			PbArguments.checkNotNull(source, "source");

			noCacheRegularExpressions = source.noCacheRegularExpressions;

		}										// Builder(WebServerCachingOptions)

		/**
		 * The value of property {@link WebServerCachingOptions#getNoCacheRegularExpressions()
		 * noCacheRegularExpressions}.
		 */
		private PbStringList noCacheRegularExpressions;

		/**
		 * Returns the {@link WebServerCachingOptions#getNoCacheRegularExpressions() noCacheRegularExpressions}.
		 *
		 * @return The {@link WebServerCachingOptions#getNoCacheRegularExpressions() noCacheRegularExpressions}. Never
		 * 		{@code null}.
		 *
		 * @see WebServerCachingOptions#getNoCacheRegularExpressions()
		 */
		// BEGIN noCacheRegularExpressions
		public PbStringList getNoCacheRegularExpressions() {
			return noCacheRegularExpressions;
		}							// getNoCacheRegularExpressions()

		/**
		 * Sets a new value of {@link WebServerCachingOptions#getNoCacheRegularExpressions() noCacheRegularExpressions}.
		 *
		 * @param noCacheRegularExpressions
		 * 		The new value of {@link WebServerCachingOptions#getNoCacheRegularExpressions() noCacheRegularExpressions}.
		 * 		Must not be {@code null}.
		 *
		 * @return This builder for chaining. Never {@code null}.
		 *
		 * @throws NullPointerException
		 * 		Thrown if {@code noCacheRegularExpressions} is {@code null}.
		 */
		public Builder setNoCacheRegularExpressions(PbStringList noCacheRegularExpressions) {

			PbArguments.checkNotNull(noCacheRegularExpressions, "noCacheRegularExpressions");

			// The list is taken as it is. Validation of the expressions is left to the handler.
			this.noCacheRegularExpressions = noCacheRegularExpressions;

			return this;
		}							// setNoCacheRegularExpressions(PbStringList)

		// END noCacheRegularExpressions

		/**
		 * Creates a new {@link WebServerCachingOptions}.
		 *
		 * @return The {@link WebServerCachingOptions}. Never {@code null}.
		 */
		public WebServerCachingOptions build() {
			return new WebServerCachingOptions(this);
		}							// build()

		/**
		 * Returns the store of the built instance.
		 *
		 * @return The store. Never {@code null}.
		 */
		public PbStore store() {
			return build().store();
		}							// store()

		//---Object-----------------------------------------------------------

		@Override
		public int hashCode() {
			// The hash follows the builder's current value, so do not use a builder as a hash key
			// while it is still being modified.
			return build().hashCode();
		}							// hashCode()

		@Override
		public boolean equals(Object obj) {

			if (this == obj)
				return true;

			if (!(obj instanceof Builder))
				return false;

			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}							// equals(Object)

		@Override
		public String toString() {
			return build().toString();
		}							// toString()

		// END Object

	}														// Builder

	/**
	 * Identifiers for the stores of this instance.
	 */
	// BEGIN STORES
	private static enum Stores implements PbStoreField{

		// ENUM constants
		NO_CACHE_REGULAR_EXPERSSIONS("noCacheRegularExpressions");

		private final PbStoreAddress address;

		/**
		 * Creates enum constant.
		 *
		 * @param address
		 * 		The {@link #getAddress() address}. Must not be {@code null}.
		 */
		Stores(String address) {

			PbArguments.checkNotNull(address, "address");

			// The string is the persisted key. Keep it unchanged, or previously stored expression
			// lists will not be found on restore.
			this.address = PbStoreAddress.newInstance(address);

		}									// Stores(String)

		/**
		 * Returns the {@link Stores} as {@link PbStoreAddress}.
		 *
		 * @return The {@link PbStoreAddress} identifying the {@link Stores}. Never {@code null}.
		 */
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}									// getAddress()

	}										// Stores

	// END STORES

}												// WebServerCachingOptions
