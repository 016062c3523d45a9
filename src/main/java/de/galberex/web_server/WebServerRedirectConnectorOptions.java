/*
 * Describes a redirect connector by one optional TCP port, kept in an immutable object created
 * through its nested Builder. store writes the port as an int under the "port" address only when a
 * port is present. restore reads that address back through TcpPort.fromInt, so a store without a
 * port restores to the portless default. Builder equality, hashing and text all go through build.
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
import de.galberex.xzwo.in.tcp.TcpPort;

public final class WebServerRedirectConnectorOptions implements PbToStoreConvertible {
	public static final class Builder implements PbToStoreConvertible {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final WebServerRedirectConnectorOptions source) {
			return new Builder(source);
		}

		/**
		 * The PbRestorationException declared here propagates through
		 * WebServerRedirectConnectorOptions.restore. The port is set only when TcpPort.fromInt
		 * yields a value; otherwise it stays empty, as in newInstance.
		 */
		public static Builder restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();

			final PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
			if(port.isPresent()) {
				builder.setPort(port);
			}

			return builder;
		}

		private PbOptional<TcpPort> port;

		private Builder() {
			this.port = PbOptional.empty();
		}

		private Builder(final WebServerRedirectConnectorOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.port = source.port;
		}

		public PbOptional<TcpPort> getPort() {
			return this.port;
		}

		/**
		 * An empty PbOptional clears the port; null is rejected.
		 */
		public Builder setPort(final PbOptional<TcpPort> port) {
			PbArguments.checkNotNull(port, "port");
			this.port = port;
			return this;
		}

		public Builder setPort(final TcpPort port) {
			return setPort(PbOptional.of(port));
		}

		/**
		 * Converts the int with TcpPort.newInstance, then with PbOptional.of, ending in the same
		 * null-checked setter as the other overloads.
		 */
		public Builder setPort(final int port) {
			return setPort(TcpPort.newInstance(port));
		}

		public WebServerRedirectConnectorOptions build() {
			return new WebServerRedirectConnectorOptions(this);
		}

		@Override
		public final PbStore store(final PbStoreOptions options) {
			return build().store(options);
		}

		/**
		 * Builds a new instance on every call, so unlike the built object the builder keeps no
		 * cached hash.
		 */
		@Override
		public final int hashCode() {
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
			return build().equals(other.build());
		}

		@Override
		public final String toString() {
			return build().toString();
		}
	}

	/**
	 * Holds an empty port, so its store form is an empty store.
	 */
	private static final WebServerRedirectConnectorOptions DEFAULT_INSTANCE;

	static {
		DEFAULT_INSTANCE = new WebServerRedirectConnectorOptions(Builder.newInstance());
	}

	public static WebServerRedirectConnectorOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static WebServerRedirectConnectorOptions restore(final PbStore store, final PbRestoreOptions options)
			throws PbRestorationException {
		return Builder.restore(store, options).build();
	}

	private final PbOptional<TcpPort> port;
	/**
	 * Lazily cached hash, where 0 means not yet computed. With a single part the value is 31 * 1 +
	 * port hash, that is 31 + port.hashCode().
	 */
	private int hash;

	private WebServerRedirectConnectorOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.port = builder.port;
	}

	public PbOptional<TcpPort> getPort() {
		return this.port;
	}

	@Override
	public PbStore store(final PbStoreOptions options) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if(this.port.isPresent()) {
			// Written as the plain int from intValue, the form restore reads back with
			// getValueInt.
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
		if(result == 0) {
			final int prime = 31;
			result = 1;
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
		if(!(obj instanceof WebServerRedirectConnectorOptions)) {
			return false;
		}
		final WebServerRedirectConnectorOptions other = (WebServerRedirectConnectorOptions) obj;
		// Hashes that are both cached and different prove inequality without comparing the ports.
		if(this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if(!this.port.equals(other.port)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	private enum Values implements PbStoreField {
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
}
