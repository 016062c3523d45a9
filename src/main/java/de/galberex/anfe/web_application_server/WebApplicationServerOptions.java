/*
 * Holds the web application server's settings as an immutable value: authentication, the connector
 * table, session manager options, the session policy and an optional fallback port. Values come
 * from the nested Builder, whose fields start at each part's default and which restore fills from
 * whichever child stores are present. The store method writes the parts back under the fixed
 * addresses of the Stores enum, leaving out an empty connector table and an absent fallback port,
 * so restoring that output falls back to the same defaults. For the web server,
 * extractWebServerOptions combines these settings with a fixed app context, welcome page and
 * caching rules, and substitutes a single fallback connector when no connector is configured.
 */
package de.galberex.anfe.web_application_server;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.anfe.web_server_session_policy.WebServerSessionPolicy;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.web_server.WebServerConnectorType;
import de.galberex.xzwo.in.tcp.TcpPort;
import java.util.Collections;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStoreField;
import de.galberex.platform.Os;
import de.galberex.web_server.WebServerAppContext;
import de.galberex.web_server.WebServerCachingOptions;
import de.galberex.web_server.WebServerOptions;
import de.galberex.web_server.WebServerSessionManagerOptions;

import java.io.File;

public final class WebApplicationServerOptions implements Storable {

	/**
	 * Address names used as keys in the stored form; store and restore both go through these, so
	 * renaming one makes previously stored options come back with that part at its default.
	 */
	private enum Stores implements PbStoreField {
		AUTHENTICATION("authentication"),
		CONNECTORS("connectors"),
		SESSION_MANAGER("sessionManager"),
		SESSION_POLICY("sessionPolicy"),
		FALLBACK_PORT("fallbackPort");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Built from a fresh builder, so it carries every builder default: default authentication,
	 * session manager and policy, no connectors and no fallback port.
	 */
	private static final WebApplicationServerOptions DEFAULT_INSTANCE = new WebApplicationServerOptions(Builder.newInstance());

	/** One identifier for the fallback connector, so the web server keeps it open over option changes. */
	private static final PbIdentifier FALLBACK_CONNECTOR_IDENTIFIER = PbIdentifier.newRandomInstance();

	public static WebApplicationServerOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static WebApplicationServerOptions restore(PbStore store, PbRestoreOptions restoreOptions) {
		return Builder.restore(store, restoreOptions).build();
	}

	private final WebApplicationServerAuthentication authentication;
	private final WebApplicationServerConnectorTable connectors;
	private final WebApplicationServerSessionManagerOptions sessionManager;
	private final WebServerSessionPolicy sessionPolicy;
	private final PbOptional<TcpPort> fallbackPort;

	/**
	 * Cached hash code; 0 means not computed yet, so a hash that really is 0 is recomputed on each
	 * call.
	 */
	private int hash;

	private WebApplicationServerOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.authentication = builder.authentication;
		this.connectors = builder.connectors;
		this.sessionManager = builder.sessionManager;
		this.sessionPolicy = builder.sessionPolicy;
		this.fallbackPort = builder.fallbackPort;
	}

	public WebApplicationServerAuthentication getAuthentication() {
		return authentication;
	}

	public WebApplicationServerConnectorTable getConnectors() {
		return connectors;
	}

	public WebApplicationServerSessionManagerOptions getSessionManager() {
		return sessionManager;
	}

	public WebServerSessionPolicy getSessionPolicy() {
		return sessionPolicy;
	}

	/**
	 * The port of the connector the web server opens when no connector is configured, so the
	 * frontend stays reachable (set at installation by the fallback port tool).
	 */
	public PbOptional<TcpPort> getFallbackPort() {
		return fallbackPort;
	}

	@Override
	public PbStore store(PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");

		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setStore(Stores.AUTHENTICATION.getAddress(), authentication.store());

		// An empty table is not written; restore then keeps the builder's empty default, so the
		// stored and restored values still match.
		if (!connectors.isEmpty()) {
			storeBuilder.setStore(Stores.CONNECTORS.getAddress(), connectors.store(options));
		}

		// These two parts take only the includeDefaults flag of the options rather than the
		// options object itself.
		storeBuilder.setStore(Stores.SESSION_MANAGER.getAddress(), sessionManager.store(options.isIncludeDefaults()));
		storeBuilder.setStore(Stores.SESSION_POLICY.getAddress(), sessionPolicy.store(options.isIncludeDefaults()));

		if (fallbackPort.isPresent()) {
			storeBuilder.setValueInt(Stores.FALLBACK_PORT.getAddress(), fallbackPort.get().intValue());
		}

		return storeBuilder.build();
	}

	@GwtIncompatible
	public WebServerOptions.Builder extractWebServerOptionsBuilder(PbDefaultable<String> applicationDirectory) {
		// The war path comes from applicationDirectory, with the wars/de.galberex.anfe_web_app
		// folder under the installation directory as its default; the app context is given the GUI
		// flag's request domains.
		WebServerAppContext appContext = WebServerAppContext.Builder.newInstance()
				.setWarPath(applicationDirectory.orDefault(new File(new File(Os.getInstallationDirectory("anynodefe", "anynode Frontend")), "wars/de.galberex.anfe_web_app").getAbsolutePath()))
				.setRequestDomains(WebApplicationServerRequestDomainFlag.GUI.getRequestDomains())
				.build();

		// Only the global session timeout is carried over from the session manager options; the
		// session policy is not used in building these web server options.
		WebServerSessionManagerOptions sessionManagerOptions = WebServerSessionManagerOptions.Builder.newInstance()
				.setGlobalSessionTimeoutMinutes(sessionManager.getGlobalSessionTimeoutMinutes())
				.build();

		// Request paths matching any of these patterns are marked as not to be cached; for example
		// /app/app.nocache.js matches the first pattern through its ".nocache." part.
		WebServerCachingOptions caching = WebServerCachingOptions.Builder.newInstance()
				.setNoCacheRegularExpressions(PbStringList.newInstance(
						".*\\.nocache\\..*",
						".*load_skin.*",
						".*skin_styles.*"))
				.build();

		// Returned as a builder so a caller can still change these options; the connectors come
		// from extractConnectors, not straight from the connectors field.
		WebServerOptions.Builder builder = WebServerOptions.Builder.newInstance()
				.setAppContext(appContext)
				.setWelcomePage("/app")
				.setConnectors(extractConnectors().extractWebServerConnectorTableOptions())
				.setSessionManager(sessionManagerOptions)
				.setCaching(caching);

		return builder;
	}

	/**
	 * The configured connectors; without any, a plain HTTP connector for the GUI on the fallback
	 * port when one is set.
	 */
	private WebApplicationServerConnectorTable extractConnectors() {
		// Configured connectors always take precedence over the fallback port, and with neither
		// the empty table is returned. With no connectors and a fallback port of 8080, the result
		// holds one HTTP connector on port 8080 serving the GUI domains.
		if (!connectors.isEmpty() || !fallbackPort.isPresent()) {
			return connectors;
		}
		// Using the same static identifier each time makes repeated extractions produce connectors
		// with the same identifier within one run of the program.
		final WebApplicationServerConnector fallbackConnector = WebApplicationServerConnector.Builder
				.newInstance(FALLBACK_CONNECTOR_IDENTIFIER, WebServerConnectorType.HTTP)
				.setComment("Fallback")
				.setPort(fallbackPort.get())
				.setRequestDomains(PbFlagSet.of(WebApplicationServerRequestDomainFlag.GUI))
				.build();
		return WebApplicationServerConnectorTable.copyOf(Collections.singletonList(fallbackConnector));
	}

	@GwtIncompatible
	public WebServerOptions extractWebServerOptions(PbDefaultable<String> applicationDirectory) {
		return extractWebServerOptionsBuilder(applicationDirectory).build();
	}

	public Builder newBuilder() {
		// The builder starts from this instance's field values; the part objects themselves are
		// shared, not copied.
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Computed once from all five fields with the usual 31 multiplier and then kept in hash.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + authentication.hashCode();
			result = prime * result + connectors.hashCode();
			result = prime * result + sessionManager.hashCode();
			result = prime * result + sessionPolicy.hashCode();
			result = prime * result + fallbackPort.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof WebApplicationServerOptions)) {
			return false;
		}

		WebApplicationServerOptions other = (WebApplicationServerOptions) obj;

		// Cached hashes serve only as a shortcut: if both are computed and differ the objects
		// cannot be equal, otherwise every field is compared.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (!authentication.equals(other.authentication)) {
			return false;
		}

		if (!connectors.equals(other.connectors)) {
			return false;
		}

		if (!sessionManager.equals(other.sessionManager)) {
			return false;
		}

		if (!sessionPolicy.equals(other.sessionPolicy)) {
			return false;
		}

		if (!fallbackPort.equals(other.fallbackPort)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder implements Storable {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(WebApplicationServerOptions source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store, PbRestoreOptions restoreOptions) {
			// Each part whose child store is missing keeps its builder default; only the connector
			// table is given restoreOptions.
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();

			PbOptional<PbStore> authentication = store.getStore(Stores.AUTHENTICATION.getAddress());

			if (authentication.isPresent()) {
				builder.setAuthentication(WebApplicationServerAuthentication.restore(authentication.get()));
			}

			PbOptional<PbStore> connectors = store.getStore(Stores.CONNECTORS.getAddress());

			if (connectors.isPresent()) {
				builder.setConnectors(WebApplicationServerConnectorTable.restore(connectors.get(), restoreOptions));
			}

			PbOptional<PbStore> sessionManager = store.getStore(Stores.SESSION_MANAGER.getAddress());

			if (sessionManager.isPresent()) {
				builder.setSessionManager(WebApplicationServerSessionManagerOptions.restore(sessionManager.get()));
			}

			PbOptional<PbStore> sessionPolicy = store.getStore(Stores.SESSION_POLICY.getAddress());

			if (sessionPolicy.isPresent()) {
				builder.setSessionPolicy(WebServerSessionPolicy.restore(sessionPolicy.get()));
			}

			// The fallback port is read as a number and converted with TcpPort.fromInt; it is set
			// only when that conversion yields a port, otherwise it stays empty.
			final PbOptional<TcpPort> fallbackPort = TcpPort.fromInt(store.getValueInt(Stores.FALLBACK_PORT.getAddress()));

			if (fallbackPort.isPresent()) {
				builder.setFallbackPort(fallbackPort.get());
			}

			return builder;
		}

		/**
		 * Defaults used by newInstance and therefore by the default instance and by restore for
		 * any missing part.
		 */
		private WebApplicationServerAuthentication authentication = WebApplicationServerAuthentication.getDefaultInstance();
		private WebApplicationServerConnectorTable connectors = WebApplicationServerConnectorTable.getEmptyInstance();
		private WebApplicationServerSessionManagerOptions sessionManager = WebApplicationServerSessionManagerOptions.getDefaultInstance();
		private WebServerSessionPolicy sessionPolicy = WebServerSessionPolicy.getDefaultInstance();
		private PbOptional<TcpPort> fallbackPort = PbOptional.empty();

		private Builder() {
		}

		private Builder(WebApplicationServerOptions source) {
			PbArguments.checkNotNull(source, "source");

			this.authentication = source.authentication;
			this.connectors = source.connectors;
			this.sessionManager = source.sessionManager;
			this.sessionPolicy = source.sessionPolicy;
			this.fallbackPort = source.fallbackPort;
		}

		public WebApplicationServerAuthentication getAuthentication() {
			return authentication;
		}

		public Builder setAuthentication(WebApplicationServerAuthentication authentication) {
			PbArguments.checkNotNull(authentication, "authentication");
			this.authentication = authentication;
			return this;
		}

		public WebApplicationServerConnectorTable getConnectors() {
			return connectors;
		}

		public Builder setConnectors(WebApplicationServerConnectorTable connectors) {
			PbArguments.checkNotNull(connectors, "connectors");
			this.connectors = connectors;
			return this;
		}

		public WebApplicationServerSessionManagerOptions getSessionManager() {
			return sessionManager;
		}

		public Builder setSessionManager(WebApplicationServerSessionManagerOptions sessionManager) {
			PbArguments.checkNotNull(sessionManager, "sessionManager");
			this.sessionManager = sessionManager;
			return this;
		}

		public WebServerSessionPolicy getSessionPolicy() {
			return sessionPolicy;
		}

		public Builder setSessionPolicy(WebServerSessionPolicy sessionPolicy) {
			PbArguments.checkNotNull(sessionPolicy, "sessionPolicy");
			this.sessionPolicy = sessionPolicy;
			return this;
		}

		public PbOptional<TcpPort> getFallbackPort() {
			return fallbackPort;
		}

		public Builder setFallbackPort(PbOptional<TcpPort> fallbackPort) {
			PbArguments.checkNotNull(fallbackPort, "fallbackPort");
			this.fallbackPort = fallbackPort;
			return this;
		}

		public Builder setFallbackPort(TcpPort fallbackPort) {
			// Convenience form that wraps the port in PbOptional.of; clearing it needs the other
			// setter with an empty optional.
			return setFallbackPort(PbOptional.of(fallbackPort));
		}

		public WebApplicationServerOptions build() {
			return new WebApplicationServerOptions(this);
		}

		@Override
		public PbStore store(PbStoreOptions storeOptions) {
			// Builds a fresh options value on each call, as hashCode, equals and toString below
			// also do; two builders are equal exactly when the values they would build are equal.
			return build().store(storeOptions);
		}

		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
