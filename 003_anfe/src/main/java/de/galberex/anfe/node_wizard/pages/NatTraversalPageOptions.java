/*
 * Holds the NAT traversal settings of a wizard page as an immutable value and converts them to and
 * from a Store keyed by the addresses in the Values enum. A mutable Builder collects the fields,
 * starting from defaults (both flags false, all optionals empty), from a copy of an existing
 * instance, or from a Store read by restore. Calling build() snapshots the builder into a new
 * instance. The instance's store() writes the fields back out, and toString prints that Store. The
 * Builder's equals, hashCode and toString each build a fresh instance and delegate to it, so
 * builders compare by the options they would produce.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.in.map.static_.InMapStaticOptionsHost;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.in.udp.UdpPort;
import de.galberex.xzwo.sipsn.SipsnPort;

/**
 * Options of class {@link NatTraversalPage}.
 * <p>
 * This immutable class must be instantiated with its {@link Builder}. Builder
 * instances can be derived from other {@link NatTraversalPageOptions} or Store
 * instances using its static methods. {@link NatTraversalPageOptions} instances
 * can be modified using its {@link #newBuilder()} method.
 */
public final class NatTraversalPageOptions {
	/**
	 * Built from a fresh Builder, so both flags are false and all five optional fields are empty.
	 */
	private static final NatTraversalPageOptions DEFAULT_INSTANCE = new NatTraversalPageOptions(
			Builder.newInstance());

	public static NatTraversalPageOptions getDefaultInstance() {
		return NatTraversalPageOptions.DEFAULT_INSTANCE;
	}

	/**
	 * Entries that are missing from the store, or that do not parse, leave the builder defaults in
	 * place (see Builder.restore).
	 */
	public static NatTraversalPageOptions restore(final Store store) {
		return Builder.restore(store).build();
	}

	/**
	 * The seven fields are handled in the same order in the constructor, store, hashCode, equals,
	 * restore and the copying Builder constructor. A new field must be added to all of them, or
	 * copies, equality and persistence will silently drop it.
	 */
	private final boolean activated;
	/**
	 * The optional fields are never null here: the Builder sets them to Optional.empty(), and
	 * every Optional setter rejects null through Arguments.checkNotNull.
	 */
	private final Optional<InMapStaticOptionsHost> externalHost;
	private final boolean portMappingsActivated;
	private final Optional<SipsnPort> externalTransportPort;
	private final Optional<SipsnPort> externalTransportTlsPort;
	private final Optional<UdpPort> firstExternalUdpPort;
	private final Optional<TcpPort> firstExternalTcpPort;
	/**
	 * Lazily cached hash code. The value 0 means not yet computed, which works only because every
	 * other field is final.
	 */
	private int hash;

	private NatTraversalPageOptions(final Builder builder) {
		Arguments.checkNotNull(builder, "builder");

		this.activated = builder.activated;
		this.externalHost = builder.externalHost;
		this.portMappingsActivated = builder.portMappingsActivated;
		this.externalTransportPort = builder.externalTransportPort;
		this.externalTransportTlsPort = builder.externalTransportTlsPort;
		this.firstExternalUdpPort = builder.firstExternalUdpPort;
		this.firstExternalTcpPort = builder.firstExternalTcpPort;
	}

	public boolean isActivated() {
		return activated;
	}

	public Optional<InMapStaticOptionsHost> getExternalHost() {
		return externalHost;
	}

	public boolean isPortMappingsActivated() {
		return portMappingsActivated;
	}

	public Optional<SipsnPort> getExternalTransportPort() {
		return externalTransportPort;
	}

	public Optional<SipsnPort> getExternalTransportTlsPort() {
		return externalTransportTlsPort;
	}

	public Optional<UdpPort> getFirstExternalUdpPort() {
		return firstExternalUdpPort;
	}

	public Optional<TcpPort> getFirstExternalTcpPort() {
		return firstExternalTcpPort;
	}

	/**
	 * Converts these options into a Store.
	 *
	 * @return This instance converted into a Store.
	 * @see Store
	 */
	public Store store() {
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		// Both flags are written unconditionally. An empty optional writes no entry at all, so
		// restore finds nothing for it and keeps the builder default of empty.
		storeBuilder.setValueBool(Values.ACTIVATED.getAddress(), activated);
		if (externalHost.isPresent()) {
			storeBuilder.setValue(Values.EXTERNAL_HOST.getAddress(),
					externalHost.get());
		}
		storeBuilder.setValueBool(Values.PORT_MAPPING_ACTIVATED.getAddress(),
				portMappingsActivated);
		if (externalTransportPort.isPresent()) {
			// Ports are stored as plain ints through intValue(). The matching fromInt call in
			// Builder.restore turns them back into typed ports.
			storeBuilder.setValueInt(Values.EXTERNAL_TRANSPORT_PORT.getAddress(),
					externalTransportPort.get().intValue());
		}
		if (externalTransportTlsPort.isPresent()) {
			storeBuilder.setValueInt(Values.EXTERNAL_TRANSPORT_TLS_PORT.getAddress(),
					externalTransportTlsPort.get().intValue());
		}
		if (firstExternalUdpPort.isPresent()) {
			storeBuilder.setValueInt(Values.FIRST_EXTERNAL_UDP_PORT.getAddress(),
					firstExternalUdpPort.get().intValue());
		}
		if (firstExternalTcpPort.isPresent()) {
			storeBuilder.setValueInt(Values.FIRST_EXTERNAL_TCP_PORT.getAddress(),
					firstExternalTcpPort.get().intValue());
		}
		return storeBuilder.build();
	}

	/**
	 * Constructs a {@link Builder} initialized with this instance.
	 *
	 * @return This instance's builder.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Gets the hash code for this instance.
	 *
	 * @return A hash code for this object.
	 */
	@Override
	public int hashCode() {
		/*
		 * Cache the hash code
		 */
		int result = this.hash;
		// If the combined hash happens to equal 0, it is recomputed on every call. The result
		// stays correct, it is just never cached.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + Booleans.hashCode(activated);
			result = prime * result + externalHost.hashCode();
			result = prime * result + Booleans.hashCode(portMappingsActivated);
			result = prime * result + externalTransportPort.hashCode();
			result = prime * result + externalTransportTlsPort.hashCode();
			result = prime * result + firstExternalUdpPort.hashCode();
			result = prime * result + firstExternalTcpPort.hashCode();
			// Threads that race here all compute the same value from final fields, so whichever
			// write lands last stores the same number.
			this.hash = result;
		}
		return result;
	}

	/**
	 * Compares this instance with another object for equality.
	 *
	 * @param obj The reference object with which to compare.
	 * @return {@code true} if this object is the same as the obj argument;
	 * {@code false} otherwise.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NatTraversalPageOptions)) {
			return false;
		}
		final NatTraversalPageOptions other = (NatTraversalPageOptions) obj;
		/*
		 * A quick test based on hash code
		 */
		if (this.hash != 0) {
			// The hash shortcut can only reject. It applies only when both instances have already
			// cached a hash, and equal hashes still fall through to the full field comparison.
			if (other.hash != 0) {
				if (this.hash != other.hash) {
					return false;
				}
			}
		}
		/*
		 * Compare the fields
		 */
		if (this.activated != other.activated) {
			return false;
		}
		if (!externalHost.equals(other.externalHost)) {
			return false;
		}
		if (this.portMappingsActivated != other.portMappingsActivated) {
			return false;
		}
		if (!externalTransportPort.equals(other.externalTransportPort)) {
			return false;
		}
		if (!externalTransportTlsPort.equals(other.externalTransportTlsPort)) {
			return false;
		}
		if (!firstExternalUdpPort.equals(other.firstExternalUdpPort)) {
			return false;
		}
		if (!firstExternalTcpPort.equals(other.firstExternalTcpPort)) {
			return false;
		}
		return true;
	}

	/**
	 * Gets the string representation of the {@link Store} of this instance.
	 *
	 * @return The string representation.
	 * @see Store
	 */
	@Override
	public String toString() {
		// The text shows only what store() writes, so empty optional fields do not appear in it.
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final NatTraversalPageOptions source) {
			return new Builder(source);
		}

		/**
		 * Starts from the newInstance defaults and overrides a field only when its store lookup
		 * yields a present value. A store with no matching keys therefore produces the default
		 * options.
		 */
		public static Builder restore(final Store store) {
			Arguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			// An absent or non-boolean entry leaves activated at its default of false.
			final Optional<Boolean> activated = store.getValueBool(Values.ACTIVATED
					.getAddress());
			if (activated.isPresent()) {
				builder.setActivated(activated.get());
			}

			// fromString receives the Optional<String> from getValue directly. Whenever it returns
			// empty, externalHost keeps its empty default.
			final Optional<InMapStaticOptionsHost> externalHost = InMapStaticOptionsHost
					.fromString(store.getValue(Values.EXTERNAL_HOST.getAddress()));
			if (externalHost.isPresent()) {
				builder.setExternalHost(externalHost.get());
			}

			final Optional<Boolean> portMappingActivated = store
					.getValueBool(Values.PORT_MAPPING_ACTIVATED.getAddress());
			if (portMappingActivated.isPresent()) {
				builder.setPortMappingsActivated(portMappingActivated.get());
			}

			// The int lookup goes straight into SipsnPort.fromInt, and only a present result is
			// applied. Any value that fromInt maps to empty leaves the port unset.
			final Optional<SipsnPort> externalTransportPort = SipsnPort
					.fromInt(store.getValueInt(Values.EXTERNAL_TRANSPORT_PORT.getAddress()));
			if (externalTransportPort.isPresent()) {
				builder.setExternalTransportPort(externalTransportPort.get());
			}

			final Optional<SipsnPort> externalTransportTlsPort = SipsnPort
					.fromInt(store.getValueInt(Values.EXTERNAL_TRANSPORT_TLS_PORT.getAddress()));
			if (externalTransportTlsPort.isPresent()) {
				builder.setExternalTransportTlsPort(externalTransportTlsPort.get());
			}

			// Same pattern as the transport ports, with UdpPort.fromInt deciding whether the
			// stored int becomes a port.
			final Optional<UdpPort> firstExternalUdpPort = UdpPort
					.fromInt(store.getValueInt(Values.FIRST_EXTERNAL_UDP_PORT.getAddress()));
			if (firstExternalUdpPort.isPresent()) {
				builder.setFirstExternalUdpPort(firstExternalUdpPort.get());
			}

			// Same pattern, with TcpPort.fromInt deciding whether the stored int becomes a port.
			final Optional<TcpPort> firstExternalTcpPort = TcpPort
					.fromInt(store.getValueInt(Values.FIRST_EXTERNAL_TCP_PORT.getAddress()));
			if (firstExternalTcpPort.isPresent()) {
				builder.setFirstExternalTcpPort(firstExternalTcpPort.get());
			}

			return builder;
		}

		private boolean activated;
		private Optional<InMapStaticOptionsHost> externalHost;
		private boolean portMappingsActivated;
		private Optional<SipsnPort> externalTransportPort;
		private Optional<SipsnPort> externalTransportTlsPort;
		private Optional<UdpPort> firstExternalUdpPort;
		private Optional<TcpPort> firstExternalTcpPort;

		/**
		 * Both boolean flags default to false through Java field initialization. Only the
		 * optionals need explicit empty values, so that no field is null when build() copies them.
		 */
		private Builder() {
			externalHost = Optional.empty();
			externalTransportPort = Optional.empty();
			externalTransportTlsPort = Optional.empty();
			firstExternalUdpPort = Optional.empty();
			firstExternalTcpPort = Optional.empty();
		}

		/**
		 * Copies all seven fields, so calling build() on an unchanged copy yields an instance
		 * equal to source.
		 */
		private Builder(final NatTraversalPageOptions source) {
			Arguments.checkNotNull(source, "source");

			this.activated = source.activated;
			this.externalHost = source.externalHost;
			this.portMappingsActivated = source.portMappingsActivated;
			this.externalTransportPort = source.externalTransportPort;
			this.externalTransportTlsPort = source.externalTransportTlsPort;
			this.firstExternalUdpPort = source.firstExternalUdpPort;
			this.firstExternalTcpPort = source.firstExternalTcpPort;
		}

		/**
		 * Gets if NAT traversal is activated.
		 *
		 * @return The activation status.
		 */
		public boolean isActivated() {
			return activated;
		}

		/**
		 * Sets if NAT traversal is activated.
		 *
		 * @param activated The activation status.
		 * @return This builder.
		 */
		public Builder setActivated(final boolean activated) {
			this.activated = activated;
			return this;
		}

		public Optional<InMapStaticOptionsHost> getExternalHost() {
			return externalHost;
		}

		/**
		 * This Optional overload is the only place the field is assigned; the other two overloads
		 * delegate to it. Passing Optional.empty() here clears a previously set host.
		 */
		public Builder setExternalHost(
				final Optional<InMapStaticOptionsHost> externalHost) {
			Arguments.checkNotNull(externalHost, "externalHost");

			this.externalHost = externalHost;
			return this;
		}

		public Builder setExternalHost(final InMapStaticOptionsHost externalHost) {
			return setExternalHost(
					Optional.of(externalHost));
		}

		/**
		 * The raw string is converted with InMapStaticOptionsHost.newInstance before it is
		 * wrapped. Any rejection of the text happens in that factory, not in this builder.
		 */
		public Builder setExternalHost(final String externalHost) {
			return setExternalHost(
					InMapStaticOptionsHost.newInstance(externalHost));
		}

		public boolean isPortMappingsActivated() {
			return portMappingsActivated;
		}

		public Builder setPortMappingsActivated(final boolean portMappingsActivated) {
			this.portMappingsActivated = portMappingsActivated;
			return this;
		}

		public Optional<SipsnPort> getExternalTransportPort() {
			return externalTransportPort;
		}

		/**
		 * The sole assignment point for this port. Passing Optional.empty() removes it, so store()
		 * will then omit the entry.
		 */
		public Builder setExternalTransportPort(
				final Optional<SipsnPort> externalTransportPort) {
			Arguments.checkNotNull(externalTransportPort, "externalTransportPort");

			this.externalTransportPort = externalTransportPort;
			return this;
		}

		public Builder setExternalTransportPort(final SipsnPort externalTransportPort) {
			return setExternalTransportPort(Optional.of(externalTransportPort));
		}

		/**
		 * An int is converted through SipsnPort.newInstance, so the check of the port number is
		 * left to that factory.
		 */
		public Builder setExternalTransportPort(
				final int externalTransportPort) {
			return setExternalTransportPort(SipsnPort.newInstance(externalTransportPort));
		}

		public Optional<SipsnPort> getExternalTransportTlsPort() {
			return externalTransportTlsPort;
		}

		public Builder setExternalTransportTlsPort(
				final Optional<SipsnPort> externalTransportTlsPort) {
			Arguments.checkNotNull(externalTransportTlsPort, "externalTransportTlsPort");

			this.externalTransportTlsPort = externalTransportTlsPort;
			return this;
		}

		public Builder setExternalTransportTlsPort(final SipsnPort externalTransportTlsPort) {
			return setExternalTransportTlsPort(Optional.of(externalTransportTlsPort));
		}

		public Builder setExternalTransportTlsPort(
				final int externalTransportTlsPort) {
			// Same conversion path as the plain transport port, through SipsnPort.newInstance.
			return setExternalTransportTlsPort(SipsnPort.newInstance(externalTransportTlsPort));
		}

		public Optional<UdpPort> getFirstExternalUdpPort() {
			return firstExternalUdpPort;
		}

		public Builder setFirstExternalUdpPort(
				final Optional<UdpPort> firstExternalUdpPort) {
			Arguments.checkNotNull(firstExternalUdpPort, "firstExternalUdpPort");

			this.firstExternalUdpPort = firstExternalUdpPort;
			return this;
		}

		public Builder setFirstExternalUdpPort(final UdpPort firstExternalUdpPort) {
			return setFirstExternalUdpPort(Optional.of(firstExternalUdpPort));
		}

		public Builder setFirstExternalUdpPort(final int firstExternalUdpPort) {
			// Converted through UdpPort.newInstance before it is wrapped in an Optional.
			return setFirstExternalUdpPort(UdpPort.newInstance(firstExternalUdpPort));
		}

		public Optional<TcpPort> getFirstExternalTcpPort() {
			return firstExternalTcpPort;
		}

		public Builder setFirstExternalTcpPort(
				final Optional<TcpPort> firstExternalTcpPort) {
			Arguments.checkNotNull(firstExternalTcpPort, "firstExternalTcpPort");

			this.firstExternalTcpPort = firstExternalTcpPort;
			return this;
		}

		public Builder setFirstExternalTcpPort(final TcpPort firstExternalTcpPort) {
			return setFirstExternalTcpPort(Optional.of(firstExternalTcpPort));
		}

		public Builder setFirstExternalTcpPort(final int firstExternalTcpPort) {
			// Converted through TcpPort.newInstance before it is wrapped in an Optional.
			return setFirstExternalTcpPort(TcpPort.newInstance(firstExternalTcpPort));
		}

		/**
		 * Constructs an instance of this builder.
		 *
		 * @return The instance.
		 */
		public NatTraversalPageOptions build() {
			// Each call creates a new instance. Later setter calls on this builder do not affect
			// instances that were already built.
			return new NatTraversalPageOptions(this);
		}

		public Store store() {
			// Convenience for building and storing in one step. The built instance is discarded
			// afterwards.
			return build().store();
		}

		@Override
		public int hashCode() {
			// Computed through a throwaway instance on each call, so it is never cached and
			// changes whenever a setter changes a field. A builder used as a hash key must not be
			// modified afterwards.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Two builders are equal exactly when the options they currently build are equal,
			// regardless of how each builder was created.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Each constant binds one field to its fixed Store key, and restore looks values up by that
	 * same key. Changing a key string stops restore from finding entries written under the old
	 * key.
	 */
	private enum Values implements StoreField {
		ACTIVATED("activated"),
		EXTERNAL_HOST("externalHost"),
		PORT_MAPPING_ACTIVATED("portMappingActivated"),
		EXTERNAL_TRANSPORT_PORT("externalTransportPort"),
		EXTERNAL_TRANSPORT_TLS_PORT("externalTransportTlsPort"),
		FIRST_EXTERNAL_UDP_PORT("firstExternalUdpPort"),
		FIRST_EXTERNAL_TCP_PORT("firstExternalTcpPort");

		private final StoreAddress address;

		private Values(final String address) {
			Arguments.checkNotNull(address, "address");

			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}
}
