package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable value holding an optional WAR path and optional request domains. Instances are built
 * only through Builder, and they persist to and restore from a PbStore.
 */
public final class WebServerAppContext {
	
	/**
	 * The memoized default instance.
	 */
	private static final WebServerAppContext DEFAULT_INSTANCE = new WebServerAppContext(Builder.newInstance());
	
	/**
	 * Returns the memoized default instance.
	 *
	 * @return the memoized default instance.
	 */
	public static WebServerAppContext getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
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
	public static WebServerAppContext restore(PbStore store) {
		// Builder.restore checks the store for null, so the NullPointerException comes from there.
		return WebServerAppContext.Builder.restore(store).build();
	}
	
	/**
	 * Creates a new instance based on values from {@code builder}.
	 *
	 * @param builder
	 * 		The instance {@link Builder builder}. Must not be {@code null}.
	 *
	 * @throws NullPointerException
	 * 		Thrown if {@code builder} is {@code null}.
	 */
	private WebServerAppContext(Builder builder) {
		
		PbArguments.checkNotNull(builder, "builder");
		
		// The builder's PbOptional references are taken as they are. Later setter calls on the
		// builder replace its fields, so they never reach this instance.
		warPath = builder.warPath;
		requestDomains = builder.requestDomains;
		
	}													// WebServerAppContext(Builder)
	
	private final PbOptional<String> warPath;
	
	/**
	 * Returns the WAR file path.
	 *
	 * @return The WAR file path. Never {@code null}.
	 */
	// BEGIN warPath
	public PbOptional<String> getWarPath() {
		return warPath;
	}													// getWarPath()
	
	// END warPath
	
	private final PbOptional<WebServerRequestDomainSet> requestDomains;
	
	/**
	 * Returns the WebServer request domains.
	 *
	 * @return The WebServer request domains. Never {@code null}.
	 */
	// BEGIN requestDomains
	public PbOptional<WebServerRequestDomainSet> getRequestDomains() {
		return requestDomains;
	}													// getRequestDomains()
	
	// END requestDomains
	
	public PbStore store() {
		
		// An empty property is left out of the store entirely. Builder.restore reads a missing
		// address back as empty, so store and restore round-trip.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (warPath.isPresent())
			storeBuilder.setValue(Values.WAR_PATH.getAddress(), warPath.get());
		
		if (requestDomains.isPresent())
			storeBuilder.setStore(Stores.REQUEST_DOMAINS.getAddress(), requestDomains.get().store());
		
		return storeBuilder.build();
	}													// store()
	
	public Builder newBuilder() {
		// The builder starts from this instance's values. Changing the builder never affects this
		// instance.
		return Builder.copyOf(this);
	}													// newBuilder()
	
	//---Object methods--------------------------------------------------------
	
	/**
	 * Caches the hash code.
	 */
	private int hash;
	
	@Override
	public int hashCode() {
		
		// A cached value of 0 means "not computed yet". If the real hash is 0, it is recomputed on
		// every call, which costs time but gives the same result. Unsynchronized access is
		// harmless because every thread computes the same int.
		int result = hash;
		if (result == 0) {
			
			// Standard 31-based combination, for example 31 * (31 * 1 + h(warPath)) +
			// h(requestDomains). Field order matters, so keep it in step with equals.
			final int prime = 31;
			result = 1;
			result = prime * result + warPath.hashCode();
			result = prime * result + requestDomains.hashCode();
			
			hash = result;
			
		}
		
		return result;
	}													// hashCode()
	
	@Override
	public boolean equals(Object obj) {
		
		if (this == obj)
			return true;
		
		if (!(obj instanceof WebServerAppContext))
			return false;
		
		final WebServerAppContext other = (WebServerAppContext) obj;
		
		// Shortcut that works only when both hashes are already cached. A 0 on either side means
		// "unknown" and falls through to the field comparison.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;
		
		if (!warPath.equals(other.warPath))
			return false;
		if (!requestDomains.equals(other.requestDomains))
			return false;
		
		return true;
	}													// equals(Object)
	
	@Override
	public String toString() {
		// The text form is the store form, so it shows only the present properties.
		return store().toString();
	}													// toString()
	
	// END Object methods
	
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
			// Both properties start empty, matching the default instance.
			return new Builder();
		}											// newInstance()
		
		/**
		 * Creates a builder instance initialized with the values of {@code source}.
		 *
		 * @param source
		 * 		The source instance. Must not be {@code null}.
		 *
		 * @return The new builder instance. Never {@code null}.
		 */
		public static Builder copyOf(WebServerAppContext source) {
			return new Builder(source);
		}											// copyOf(WebServerAppContext)
		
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
			
			// Values written by store() are read back under the same addresses. Anything absent
			// stays empty.
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			PbOptional<String> warPath = store.getValue(Values.WAR_PATH.getAddress());
			if (warPath.isPresent())
				builder.setWarPath(warPath);
			
			PbOptional<PbStore> requestDomainsStore = store.getStore(Stores.REQUEST_DOMAINS.getAddress());
			if (requestDomainsStore.isPresent())
				builder.setRequestDomains(WebServerRequestDomainSet.restore(requestDomainsStore.get()));
			
			return builder;
		}												// restore(PbStore)
		
		/**
		 * Empty builder.
		 */
		private Builder() {
			
			warPath = PbOptional.empty();
			requestDomains = PbOptional.empty();
			
		}												// Builder()
		
		/**
		 * Creates a new builder from {@code source}.
		 *
		 * @param source
		 * 		The source instance. Must not be {@code null}.
		 *
		 * @throws NullPointerException
		 * 		Thrown if {@code source} is {@code null}.
		 */
		private Builder(WebServerAppContext source) {
			
			PbArguments.checkNotNull(source, "source");
			
			warPath = source.warPath;
			requestDomains = source.requestDomains;
			
		}												// Builder(WebServerAppContext)
		
		/**
		 * The value of property {@link WebServerAppContext#getWarPath() warPath}.
		 */
		private PbOptional<String> warPath;
		
		/**
		 * Returns the {@link WebServerAppContext#getWarPath() warPath}.
		 *
		 * @return The {@link WebServerAppContext#getWarPath() warPath}. Never {@code null}.
		 *
		 * @see WebServerAppContext#getWarPath()
		 */
		// BEGIN warPath
		public PbOptional<String> getWarPath() {
			return warPath;
		}											// getWarPath()
		
		/**
		 * Sets a new value of {@link WebServerAppContext#getWarPath() warPath}.
		 *
		 * @param warPath
		 * 		The new value of {@link WebServerAppContext#getWarPath() warPath}. Must not be {@code null}.
		 *
		 * @return This builder for chaining. Never {@code null}.
		 *
		 * @throws NullPointerException
		 * 		Thrown if {@code warPath} is {@code null}.
		 */
		public Builder setWarPath(PbOptional<String> warPath) {
			
			PbArguments.checkNotNull(warPath, "warPath");
			
			this.warPath = warPath;
			
			return this;
		}											// setWarPath(PbOptional)
		
		/**
		 * Sets a new value of {@link WebServerAppContext#getWarPath() warPath}.
		 *
		 * @param warPath
		 * 		The new value of {@link WebServerAppContext#getWarPath() warPath}.
		 *
		 * @return This builder for chaining. Never {@code null}.
		 */
		public Builder setWarPath(String warPath) {
			
			// PbOptional.of receives the raw string. Pass a PbOptional to the other overload to
			// clear the property.
			return setWarPath(PbOptional.of(warPath));
		}											// setWarPath(String)
		
		// END warPath
		
		/**
		 * The value of property {@link WebServerAppContext#getRequestDomains() requestDomains}.
		 */
		private PbOptional<WebServerRequestDomainSet> requestDomains;
		
		/**
		 * Returns the {@link WebServerAppContext#getRequestDomains() requestDomains}.
		 *
		 * @return The {@link WebServerAppContext#getRequestDomains() requestDomains}. Never {@code null}.
		 *
		 * @see WebServerAppContext#getRequestDomains()
		 */
		// BEGIN requestDomains
		public PbOptional<WebServerRequestDomainSet> getRequestDomains() {
			return requestDomains;
		}											// getRequestDomains()
		
		/**
		 * Sets a new value of {@link WebServerAppContext#getRequestDomains() requestDomains}.
		 *
		 * @param requestDomains
		 * 		The new value of {@link WebServerAppContext#getRequestDomains() requestDomains}. Must not be
		 * 		{@code null}.
		 *
		 * @return This builder for chaining. Never {@code null}.
		 *
		 * @throws NullPointerException
		 * 		Thrown if {@code requestDomains} is {@code null}.
		 */
		public Builder setRequestDomains(PbOptional<WebServerRequestDomainSet> requestDomains) {
			
			PbArguments.checkNotNull(requestDomains, "requestDomains");
			
			this.requestDomains = requestDomains;
			
			return this;
		}											// setRequestDomains(PbOptional)
		
		/**
		 * Sets a new value of {@link WebServerAppContext#getRequestDomains() requestDomains}.
		 *
		 * @param requestDomains
		 * 		The new value of {@link WebServerAppContext#getRequestDomains() requestDomains}.
		 *
		 * @return This builder for chaining. Never {@code null}.
		 */
		public Builder setRequestDomains(WebServerRequestDomainSet requestDomains) {
			// Same as setWarPath(String): to empty the property, pass PbOptional.empty() to the
			// other overload.
			return setRequestDomains(PbOptional.of(requestDomains));
		}											// setRequestDomains(WebServerRequestDomainSet)
		
		// END requestDomains
		
		/**
		 * Creates a new {@link WebServerAppContext}.
		 *
		 * @return The {@link WebServerAppContext}. Never {@code null}.
		 */
		public WebServerAppContext build() {
			return new WebServerAppContext(this);
		}											// build()
		
		/**
		 * Returns the store of the built instance.
		 *
		 * @return The store. Never {@code null}.
		 */
		public PbStore store() {
			// Builds a throwaway instance on every call.
			return build().store();
		}											// store()
		
		//---Object-----------------------------------------------------------
		
		@Override
		public int hashCode() {
			// Hash and equality follow the builder's current values and change whenever a setter
			// is called, so a builder must not be used as a hash key while it is still being
			// modified.
			return build().hashCode();
		}											// hashCode()
		
		@Override
		public boolean equals(Object obj) {
			
			if (this == obj)
				return true;
			
			if (!(obj instanceof Builder))
				return false;
			
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}											// equals(Object)
		
		@Override
		public String toString() {
			return build().toString();
		}											// toString()
		
		// END Object
		
	}												// Builder
	
	/**
	 * Identifiers for the values of this instance.
	 */
	// BEGIN VALUES
	private static enum Values implements PbStoreField {
		
		// ENUM constants
		WAR_PATH("warPath");
		
		private final PbStoreAddress address;
		
		/**
		 * Creates enum constant.
		 *
		 * @param address
		 * 		The {@link #getAddress() address}. Must not be {@code null}.
		 */
		Values(String address) {
			
			PbArguments.checkNotNull(address, "address");
			
			// The string is the persisted key. Renaming the constant is harmless, but changing the
			// string makes previously stored values unreadable.
			this.address = PbStoreAddress.newInstance(address);
			
		}											// Values(String)
		
		/**
		 * Returns the {@link Values} as {@link PbStoreAddress}.
		 *
		 * @return The {@link PbStoreAddress} identifying the {@link Values}. Never {@code null}.
		 */
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}										// getAddress()
		
	}											// Values
	
	// END VALUES
	
	/**
	 * Identifiers for the stores of this instance.
	 */
	// BEGIN Stores
	private static enum Stores implements PbStoreField {
		
		// ENUM constants
		REQUEST_DOMAINS("requestDomains");
		
		private final PbStoreAddress address;
		
		/**
		 * Creates enum constant.
		 *
		 * @param address
		 * 		The {@link #getAddress() address}. Must not be {@code null}.
		 */
		Stores(String address) {
			
			PbArguments.checkNotNull(address, "address");
			
			// As in Values, the string is the persisted key for the nested store.
			this.address = PbStoreAddress.newInstance(address);
			
		}											// Stores(String)
		
		/**
		 * Returns the {@link Stores} as {@link PbStoreAddress}.
		 *
		 * @return The {@link PbStoreAddress} identifying the {@link Stores}. Never {@code null}.
		 */
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}										// getAddress()
		
	}											// Stores
	
	// END Stores
	
}													// WebServerAppContext
