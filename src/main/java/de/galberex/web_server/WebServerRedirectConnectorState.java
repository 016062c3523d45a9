/*
 * Holds a redirect connector's port status (or the error standing in for it) and an optional TCP
 * port as an immutable value, built through a mutable nested Builder. Builder.restore reads the
 * nested "portStatus" store and the "port" int value from a PbStore, and store() writes them back
 * under the same addresses, so the two enums fix the stored format in both directions. Equality
 * and hashing cover exactly these two fields. The builder's store, equals, hashCode and toString
 * each build a fresh state and delegate to it.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.ValueUnknownException;
import de.galberex.xzwo.in.tcp.TcpPort;

/**
 * Immutable runtime state of a redirect connector: a port status or error, plus the optional port.
 */
public final class WebServerRedirectConnectorState implements PbToStoreConvertible {
	public static final class Builder implements PbToStoreConvertible {
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * The copy starts from the source's two field values, so copying a default-built source
		 * yields a builder that still holds the unknown-value error.
		 */
		public static Builder copyOf(final WebServerRedirectConnectorState source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();

			// The status is restored before the port, but the two are independent; a missing
			// status keeps the default unknown-value error.
			final PbOptional<PbStore> portStatusStore = store.getStore(Stores.PORT_STATUS.getAddress());
			if(portStatusStore.isPresent()) {
				builder.setPortStatus(WebServerConnectorPortStatusOrError.restore(portStatusStore.get(), options));
			}

			// A port is set only when TcpPort.fromInt yields one; otherwise the builder keeps the
			// empty port it was created with, and restoring goes on without a port.
			final PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
			if(port.isPresent()) {
				builder.setPort(port);
			}

			return builder;
		}

		private WebServerConnectorPortStatusOrError portStatus;
		private PbOptional<TcpPort> port;

		private Builder() {
			// Until a status is known, the state carries an unknown-value error rather than a
			// status, so portStatus is never null.
			this.portStatus = WebServerConnectorPortStatusOrError.ofError(ValueUnknownException.newInstance());
			this.port = PbOptional.empty();
		}

		/**
		 * Only field references are copied; later setter calls replace the builder's own fields
		 * and leave the source's final fields untouched.
		 */
		private Builder(final WebServerRedirectConnectorState source) {
			PbArguments.checkNotNull(source, "source");
			this.portStatus = source.portStatus;
			this.port = source.port;
		}

		public WebServerConnectorPortStatusOrError getPortStatus() {
			return this.portStatus;
		}

		public Builder setPortStatus(final WebServerConnectorPortStatusOrError portStatus) {
			PbArguments.checkNotNull(portStatus, "portStatus");
			this.portStatus = portStatus;
			return this;
		}

		public PbOptional<TcpPort> getPort() {
			return this.port;
		}

		public Builder setPort(final PbOptional<TcpPort> port) {
			PbArguments.checkNotNull(port, "port");
			this.port = port;
			return this;
		}

		public Builder setPort(final TcpPort port) {
			return setPort(PbOptional.of(port));
		}

		/**
		 * Convenience overload; TcpPort.newInstance decides which ints are accepted.
		 */
		public Builder setPort(final int port) {
			return setPort(TcpPort.newInstance(port));
		}

		/**
		 * Each call creates a new state from the current values, so the builder can be changed and
		 * built again without affecting states built earlier.
		 */
		public WebServerRedirectConnectorState build() {
			return new WebServerRedirectConnectorState(this);
		}

		@Override
		public final PbStore store(final PbStoreOptions options) {
			return build().store(options);
		}

		@Override
		public final int hashCode() {
			// The hash follows the built state, so it changes whenever the builder is changed; a
			// builder used as a hash key must not be changed afterwards.
			return build().hashCode();
		}

		@Override
		public final boolean equals(final Object obj) {
			if(this == obj) {
				return true;
			}
			if(!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Comparing built states makes two builders with equal contents equal, while a builder
			// never equals a WebServerRedirectConnectorState.
			return build().equals(other.build());
		}

		@Override
		public final String toString() {
			return build().toString();
		}
	}

	private static final WebServerRedirectConnectorState DEFAULT_INSTANCE;

	static {
		// The default instance therefore reports an unknown-value error and no port.
		DEFAULT_INSTANCE = new WebServerRedirectConnectorState(Builder.newInstance());
	}

	/**
	 * Every call returns the same shared instance, which is immutable and so can be handed out
	 * freely.
	 */
	public static WebServerRedirectConnectorState getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static WebServerRedirectConnectorState restore(final PbStore store, final PbRestoreOptions options)
			throws PbRestorationException {
		return Builder.restore(store, options).build();
	}

	private final WebServerConnectorPortStatusOrError portStatus;
	private final PbOptional<TcpPort> port;
	/**
	 * Lazily cached hash; 0 means not yet computed.
	 */
	private int hash;

	/**
	 * Fields are read from the builder once, here, so later changes to that builder do not reach
	 * this instance.
	 */
	private WebServerRedirectConnectorState(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.portStatus = builder.portStatus;
		this.port = builder.port;
	}

	public WebServerConnectorPortStatusOrError getPortStatus() {
		return this.portStatus;
	}

	public PbOptional<TcpPort> getPort() {
		return this.port;
	}

	@Override
	public PbStore store(final PbStoreOptions options) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The port status is always written, even when it holds the default error; the port is
		// written only when present.
		storeBuilder.setStore(Stores.PORT_STATUS.getAddress(), this.portStatus.store(options));
		if(this.port.isPresent()) {
			storeBuilder.setValueInt(Values.PORT.getAddress(), this.port.get().intValue());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;
		// For example, with a status hash of 5 and a port hash of 7 the result is 31 * (31 * 1 +
		// 5) + 7 = 1123. A computed hash of exactly 0 cannot be told apart from "not computed", so
		// it is recomputed on each call.
		if(result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.portStatus.hashCode();
			result = prime * result + this.port.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof WebServerRedirectConnectorState)) {
			return false;
		}
		final WebServerRedirectConnectorState other = (WebServerRedirectConnectorState) obj;
		// Shortcut: two cached hashes that differ mean the values are unequal.
		if(this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if(!this.portStatus.equals(other.portStatus)) {
			return false;
		}
		if(!this.port.equals(other.port)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Text output reuses the store layout with the to-string options, so it shows the same
		// "portStatus" and "port" keys used for storage.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	private static enum Values implements PbStoreField {
		/**
		 * The key "port" is part of the stored format; both store and restore take its address
		 * from here.
		 */
		PORT("port");
	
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
	 * Store key name for the nested status; renaming it changes the stored format.
	 */
	private enum Stores implements PbStoreField {
		PORT_STATUS("portStatus");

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
