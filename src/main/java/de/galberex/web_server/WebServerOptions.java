/*
 * Holds an immutable set of web-server settings (application context, optional welcome page,
 * connector table, session manager and caching options) and converts it to and from a PbStore
 * tree. Instances come only from a Builder. Start from newInstance for defaults, copyOf or
 * newBuilder for current values, or restore for values read from a store. Then change fields
 * through the null-checked setters and call build. store writes each part under an address from
 * the private Values and Stores enums, and restore reads the same addresses. toString, and the
 * builder's equals, hashCode and toString, all go through build and store.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public final class WebServerOptions implements PbToStoreConvertible {
	/**
	 * Mutable counterpart of the options. Its fields start at the defaults and every setter
	 * rejects null, so build always receives non-null parts. Equality and hashing compare the
	 * options it would build, so two builders with the same settings are equal. A builder whose
	 * settings change after it is put in a hash set gets a new hash code.
	 */
	public static final class Builder implements PbToStoreConvertible {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final WebServerOptions source) {
			return new Builder(source);
		}

		/**
		 * Starts from the defaults and overrides only the parts present in the store. A missing
		 * sub-store or welcome-page value leaves the default in place, which matches store
		 * omitting an absent welcome page and an empty connector table. Of the nested parts, only
		 * the connector table receives the restore options.
		 */
		public static Builder restore(final PbStore store, final PbRestoreOptions options) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();

			final PbOptional<PbStore> appContextStore = store.getStore(Stores.APP_CONTEXT.getAddress());
			if(appContextStore.isPresent()) {
				builder.setAppContext(WebServerAppContext.restore(appContextStore.get()));
			}

			final PbOptional<String> welcomePage = store.getValue(Values.WELCOME_PAGE.getAddress());
			if(welcomePage.isPresent()) {
				// Passes the PbOptional itself, so the String overload and its extra wrapping are
				// not involved.
				builder.setWelcomePage(welcomePage);
			}

			final PbOptional<PbStore> connectorsStore = store.getStore(Stores.CONNECTORS.getAddress());
			if(connectorsStore.isPresent()) {
				builder.setConnectors(WebServerConnectorOptionsTable.restore(connectorsStore.get(), options));
			}

			final PbOptional<PbStore> sessionManagerStore = store.getStore(Stores.SESSION_MANAGER.getAddress());
			if(sessionManagerStore.isPresent()) {
				builder.setSessionManager(WebServerSessionManagerOptions.restore(sessionManagerStore.get()));
			}

			final PbOptional<PbStore> cachingStore = store.getStore(Stores.CACHING.getAddress());
			if(cachingStore.isPresent()) {
				builder.setCaching(WebServerCachingOptions.restore(cachingStore.get()));
			}

			return builder;
		}

		private WebServerAppContext appContext;
		private PbOptional<String> welcomePage;
		private WebServerConnectorOptionsTable connectors;
		private WebServerSessionManagerOptions sessionManager;
		private WebServerCachingOptions caching;

		/**
		 * Defaults are the default app context, no welcome page, an empty connector table, and the
		 * default session manager and caching options. DEFAULT_INSTANCE is built from exactly
		 * these values.
		 */
		private Builder() {
			this.appContext = WebServerAppContext.getDefaultInstance();
			this.welcomePage = PbOptional.empty();
			this.connectors = WebServerConnectorOptionsTable.getEmptyInstance();
			this.sessionManager = WebServerSessionManagerOptions.getDefaultInstance();
			this.caching = WebServerCachingOptions.getDefaultInstance();
		}

		/**
		 * Shares the source's component references instead of copying them. Setters replace whole
		 * components, so later builder changes never reach the source instance.
		 */
		private Builder(final WebServerOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.appContext = source.appContext;
			this.welcomePage = source.welcomePage;
			this.connectors = source.connectors;
			this.sessionManager = source.sessionManager;
			this.caching = source.caching;
		}

		public WebServerAppContext getAppContext() {
			return this.appContext;
		}

		public Builder setAppContext(final WebServerAppContext appContext) {
			PbArguments.checkNotNull(appContext, "appContext");
			this.appContext = appContext;
			return this;
		}

		public PbOptional<String> getWelcomePage() {
			return this.welcomePage;
		}

		public Builder setWelcomePage(final PbOptional<String> welcomePage) {
			PbArguments.checkNotNull(welcomePage, "welcomePage");
			this.welcomePage = welcomePage;
			return this;
		}

		/**
		 * Wraps the string with PbOptional.of. To clear the welcome page, pass an empty PbOptional
		 * to the other overload.
		 */
		public Builder setWelcomePage(final String welcomePage) {
			return setWelcomePage(PbOptional.of(welcomePage));
		}

		public WebServerConnectorOptionsTable getConnectors() {
			return this.connectors;
		}

		public Builder setConnectors(final WebServerConnectorOptionsTable connectors) {
			PbArguments.checkNotNull(connectors, "connectors");
			this.connectors = connectors;
			return this;
		}

		public WebServerSessionManagerOptions getSessionManager() {
			return this.sessionManager;
		}

		public Builder setSessionManager(final WebServerSessionManagerOptions sessionManager) {
			PbArguments.checkNotNull(sessionManager, "sessionManager");
			this.sessionManager = sessionManager;
			return this;
		}

		public WebServerCachingOptions getCaching() {
			return this.caching;
		}

		public Builder setCaching(final WebServerCachingOptions caching) {
			PbArguments.checkNotNull(caching, "caching");
			this.caching = caching;
			return this;
		}

		/**
		 * Each call creates a new instance from the current field values, so later setter calls do
		 * not affect instances already built.
		 */
		public WebServerOptions build() {
			return new WebServerOptions(this);
		}

		@Override
		public PbStore store(final PbStoreOptions options) {
			// Delegates to a freshly built instance, so a builder and the options it would build
			// serialize identically.
			return build().store(options);
		}

		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if(this == obj) {
				return true;
			}
			if(!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Built once during class initialization from a fresh default builder. getDefaultInstance
	 * returns this same shared object on every call.
	 */
	private static final WebServerOptions DEFAULT_INSTANCE;

	static {
		DEFAULT_INSTANCE = new WebServerOptions(Builder.newInstance());
	}

	public static WebServerOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static WebServerOptions restore(final PbStore store, final PbRestoreOptions options) {
		return Builder.restore(store, options).build();
	}

	private final WebServerAppContext appContext;
	private final PbOptional<String> welcomePage;
	private final WebServerConnectorOptionsTable connectors;
	private final WebServerSessionManagerOptions sessionManager;
	private final WebServerCachingOptions caching;
	/**
	 * Lazily cached hash code, where 0 means not yet computed. A combination that happens to equal
	 * 0 is therefore recomputed on every call.
	 */
	private int hash;

	private WebServerOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.appContext = builder.appContext;
		this.welcomePage = builder.welcomePage;
		this.connectors = builder.connectors;
		this.sessionManager = builder.sessionManager;
		this.caching = builder.caching;
	}

	public WebServerAppContext getAppContext() {
		return this.appContext;
	}

	public PbOptional<String> getWelcomePage() {
		return this.welcomePage;
	}

	public WebServerConnectorOptionsTable getConnectors() {
		return this.connectors;
	}

	public WebServerSessionManagerOptions getSessionManager() {
		return this.sessionManager;
	}

	public WebServerCachingOptions getCaching() {
		return this.caching;
	}

	@Override
	public PbStore store(final PbStoreOptions options) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The app context, session manager and caching parts are always written. The welcome page
		// is written only when present, and the connectors only when the table is non-empty.
		storeBuilder.setStore(Stores.APP_CONTEXT.getAddress(), this.appContext.store());
		if(this.welcomePage.isPresent()) {
			storeBuilder.setValue(Values.WELCOME_PAGE.getAddress(), this.welcomePage.get());
		}
		if(!this.connectors.isEmpty()) {
			storeBuilder.setStore(Stores.CONNECTORS.getAddress(), this.connectors.store(options));
		}
		// The session manager receives only the include-defaults flag, connectors receive the
		// whole options object, and app context and caching receive none.
		storeBuilder.setStore(Stores.SESSION_MANAGER.getAddress(), this.sessionManager.store(options.isIncludeDefaults()));
		storeBuilder.setStore(Stores.CACHING.getAddress(), this.caching.store());
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Starts at 1 and applies result = 31 * result + part hash for each part, in the fixed
		// order appContext, welcomePage, connectors, sessionManager, caching. The result is then
		// kept in the cache field.
		int result = this.hash;
		if(result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.appContext.hashCode();
			result = prime * result + this.welcomePage.hashCode();
			result = prime * result + this.connectors.hashCode();
			result = prime * result + this.sessionManager.hashCode();
			result = prime * result + this.caching.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof WebServerOptions)) {
			return false;
		}
		final WebServerOptions other = (WebServerOptions) obj;
		// Shortcut: when both hashes are already cached and differ, the objects cannot be equal.
		// If either hash is still 0, the field-by-field comparison decides.
		if(this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if(!this.appContext.equals(other.appContext)) {
			return false;
		}
		if(!this.welcomePage.equals(other.welcomePage)) {
			return false;
		}
		if(!this.connectors.equals(other.connectors)) {
			return false;
		}
		if(!this.sessionManager.equals(other.sessionManager)) {
			return false;
		}
		if(!this.caching.equals(other.caching)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Renders through the store form with the to-string options, so the text shows the same
		// addresses and values that store writes.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Addresses of plain values written directly into this object's store.
	 */
	private static enum Values implements PbStoreField {
		WELCOME_PAGE("welcomePage");
	
		private final PbStoreAddress address;
	
		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
	
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Addresses of nested stores, one per composite part. store and restore share these strings,
	 * so changing one makes restore miss sub-stores written under the old key and fall back to the
	 * defaults.
	 */
	private static enum Stores implements PbStoreField {
		APP_CONTEXT("appContext"),
		CONNECTORS("connectors"),
		SESSION_MANAGER("sessionManager"),
		CACHING("caching");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
